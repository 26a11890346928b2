/*
 * Lets the user pick which Java elements of one project count as entry points for a dead-code
 * analysis, and keeps a DeadCodeEntryPointsConfiguration in step with the choices. A tree of the
 * project's elements and a table of members carry check boxes, and two buttons control whether
 * main methods and test cases are also treated as entry points. Every check change and every
 * recalculation writes the current selection back into the configuration through doValidation.
 * Implicit entry points are computed in a background job, whose results are applied on the UI
 * thread as markers in the tree and table.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeEntryPointsConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DescribedEntryPoints;
import com.lanrivia.eclipse.analysis.deadcode.finders.MainMethodFinder;
import com.lanrivia.eclipse.analysis.deadcode.finders.TestFinder;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.FrameworksEntryPointFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class EntryPointsComposite extends Composite {
	CheckboxTreeAndTableGroup fInputGroup;

	Button mainMethods;

	Button testCases;

	private final DeadCodeEntryPointsConfiguration configuration;

	private final IJavaProject scope;

	/**
	 * Elements currently marked as implicit (framework) entry points; kept so the next calculation
	 * can clear only what dropped out and mark only what is new.
	 */
	private Set implicitEntryPoints = new HashSet();
	
	/**
	 * Elements currently marked as dynamic entry points, meaning those found by the main-method
	 * and test finders; diffed the same way as implicitEntryPoints.
	 */
	private Set dynamicEntryPoints = new HashSet();

	public EntryPointsComposite(Composite parent, DeadCodeEntryPointsConfiguration configuration, IJavaProject scope) {
		super(parent, SWT.NONE);
		this.configuration = configuration;
		this.scope = scope;
		this.setLayout(new GridLayout(1, false));
		Label label = new Label(this, SWT.NONE);
		label.setText("Select the methods that should be considered as entry points:");

		ITreeContentProvider treeContentProvider = new ScopedDeadCodeEntryProjectContentProvider();
		ITreeContentProvider listContentProvider = new DeadCodeEntryMemberContentProvider();

		// The project itself is the viewer input, so only elements inside this one project are
		// offered.
		Object input = scope;

		fInputGroup = new CheckboxTreeAndTableGroup(this, input, treeContentProvider, new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_DEFAULT), listContentProvider, new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_DEFAULT), SWT.NONE, convertWidthInCharsToPixels(90),
				convertHeightInCharsToPixels(7));

		// Any check or uncheck immediately replaces the configuration's entry points with the new
		// selection.
		fInputGroup.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent e) {
				doValidation();
			}
		});
		fInputGroup.aboutToOpen();

		Group g = new Group(this, SWT.NONE);
		g.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		g.setLayout(new GridLayout(1, false));
		g.setText("Implicit entry points");
		mainMethods = new Button(g, SWT.CHECK);
		mainMethods.setText("Consider main methods as entry points");
		// Both buttons start from the configuration, so the first background calculation uses the
		// stored settings.
		mainMethods.setSelection(configuration.isIncludeMain());
		mainMethods.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// The configuration is updated before recalculating, so the job and the
				// configuration agree on whether main methods count.
				configuration.setIncludeMain(mainMethods.getSelection());
				selectEntryPointsInUi();
			}

		});
		testCases = new Button(g, SWT.CHECK);
		testCases.setText("Consider test cases as entry points");
		testCases.setSelection(configuration.isIncludeTests());
		testCases.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				configuration.setIncludeTests(testCases.getSelection());
				selectEntryPointsInUi();
			}
		});

		// Earlier choices are restored before the job runs, because the job ends in doValidation,
		// which overwrites the configuration's entry points with whatever is checked at that
		// moment.
		setTreeChecked(configuration.getEntryPoints());

		selectEntryPointsInUi();
	}

	/**
	 * Fixed 8 pixels per character, so the 7 rows requested above become 56 pixels.
	 */
	private int convertHeightInCharsToPixels(int i) {
		return 8 * i;
	}

	/**
	 * Fixed 8 pixels per character, so the 90 columns requested above become 720 pixels.
	 */
	private int convertWidthInCharsToPixels(int i) {
		return 8 * i;
	}

	/**
	 * Methods are rows of the member table while every other element is a tree node, so each
	 * element is routed to the matching initial-check call.
	 */
	private void setTreeChecked(IJavaElement[] sourceElements) {
		for (int i = 0; i < sourceElements.length; i++) {
			IJavaElement curr = sourceElements[i];
			if (curr instanceof IMethod) {
				fInputGroup.initialCheckListItem(curr);
			} else {
				fInputGroup.initialCheckTreeItem(curr);
			}
		}
	}

	/**
	 * Pushes the complete current selection into the configuration, replacing what it held before.
	 */
	final void doValidation() {
		configuration.setEntryPoints(getSelectedElements());
	}

	/**
	 * SWT does not fire selection listeners when setSelection is called from code, so restoring
	 * the buttons here neither updates the configuration's flags nor starts a recalculation.
	 */
	public void load(DeadCodeAnalysisConfiguration di) {
		setTreeChecked(di.getEntryPoints());
		testCases.setSelection(di.isIncludeTests());
		mainMethods.setSelection(di.isIncludeMain());
	}

	public boolean isIncludeMain() {
		return mainMethods.getSelection();
	}

	public boolean isIncludeTests() {
		return testCases.getSelection();
	}

	/**
	 * Collects checked table items first and the tree's checked items after them, then copies
	 * everything into a typed array.
	 */
	public IJavaElement[] getSelectedElements() {
		Set whiteCheckedTreeItems = fInputGroup.getCheckedItems();
		Iterator allCheckedListItems = fInputGroup.getAllCheckedListItems();
		ArrayList result = new ArrayList();
		while (allCheckedListItems.hasNext()) {
			result.add(allCheckedListItems.next());
		}
		result.addAll(whiteCheckedTreeItems);
		return (IJavaElement[]) result.toArray(new IJavaElement[result.size()]);
	}

	final void selectEntryPointsInUi() {
		// Button states are read here on the UI thread, because the job runs on a worker thread
		// where SWT widgets must not be touched.
		final boolean includeMain = isIncludeMain();
		final boolean includeTests = isIncludeTests();
		
		final Collection scopes = Arrays.asList(new IJavaElement[] { scope });
		Job job = new Job("Calculating implicit entry points") {
			public IStatus run(IProgressMonitor monitor) {
				// Main and test results go into dynamicPoints, while framework results always go
				// into implicitPoints, whatever the buttons say.
				final HashSet implicitPoints = new HashSet();
				final HashSet dynamicPoints = new HashSet();
				final ArrayList allResults = new ArrayList();
				if (includeMain) {
					DescribedEntryPoints findEntryPoints = new MainMethodFinder().findEntryPoints(scopes, monitor);
					allResults.add(findEntryPoints);
					dynamicPoints.addAll(findEntryPoints.getPoints());
				}
				// Cancellation is checked between finders, so a cancelled run skips the later
				// finders and leaves the markers as they were.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				if (includeTests) {
					DescribedEntryPoints findEntryPoints = new TestFinder().findEntryPoints(scopes, monitor);
					allResults.add(findEntryPoints);
					dynamicPoints.addAll(findEntryPoints.getPoints());
				}
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				DescribedEntryPoints findEntryPoints = new FrameworksEntryPointFinder().findEntryPoints(scopes, monitor);
				Collection points = findEntryPoints.getPoints();
				allResults.add(findEntryPoints);
				implicitPoints.addAll(points);
				if (!monitor.isCanceled()) {
					// syncExec brings the results back to the UI thread, where the markers, the
					// descriptions and the configuration are updated together.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							setImplicitEntryPoints(implicitPoints);
							setDynamicEntryPoints(dynamicPoints);
							fInputGroup.refresh();
							fInputGroup.setDescriptions(allResults);
							doValidation();
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// Shows the job's progress in a dialog over this composite's shell, where the user can
		// also cancel it.
		PlatformUI.getWorkbench().getProgressService().showInDialog(getShell(), job);
	}

	/**
	 * Changes only the markers that differ. Old {A, B} and new {B, C} give removed {A}, which is
	 * cleared, and added {C}, which is set, while B is left alone.
	 */
	void setImplicitEntryPoints(Set implicitPoints) {
		HashSet added = new HashSet(implicitPoints);
		added.removeAll(implicitEntryPoints);
		HashSet removed = new HashSet(implicitEntryPoints);
		removed.removeAll(implicitPoints);
		for (Iterator iterator = removed.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement) iterator.next();
			if (element instanceof IMethod) {
				fInputGroup.setListItemIsImplicitEntryPoint(element, false);
			} else {
				fInputGroup.treeItemIsImplicitEntryPoint(element, false);
			}
		}
		for (Iterator iterator = added.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement) iterator.next();
			if (element instanceof IMethod) {
				fInputGroup.setListItemIsImplicitEntryPoint(element, true);
			} else {
				fInputGroup.treeItemIsImplicitEntryPoint(element, true);
			}
		}
		// A copy is stored, so later changes to the caller's set do not affect the next
		// comparison.
		implicitEntryPoints = new HashSet(implicitPoints);
	}
	/**
	 * Works exactly like setImplicitEntryPoints but sets dynamic markers and keeps
	 * dynamicEntryPoints; the parameter holds the dynamic points.
	 */
	void setDynamicEntryPoints(Set implicitPoints) {
		HashSet added = new HashSet(implicitPoints);
		added.removeAll(dynamicEntryPoints);
		HashSet removed = new HashSet(dynamicEntryPoints);
		removed.removeAll(implicitPoints);
		for (Iterator iterator = removed.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement) iterator.next();
			if (element instanceof IMethod) {
				fInputGroup.setListItemIsDynamicEntryPoint(element, false);
			} else {
				fInputGroup.treeItemIsDynamicEntryPoint(element, false);
			}
		}
		for (Iterator iterator = added.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement) iterator.next();
			if (element instanceof IMethod) {
				fInputGroup.setListItemIsDynamicEntryPoint(element, true);
			} else {
				fInputGroup.treeItemIsDynamicEntryPoint(element, true);
			}
		}
		dynamicEntryPoints = new HashSet(implicitPoints);
	}

	/**
	 * Uses the children of the input project as the root elements, so the project node itself is
	 * not shown as a single top-level node.
	 */
	public static class ScopedDeadCodeEntryProjectContentProvider extends DeadCodeEntryProjectContentProvider {
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}		
	}
}
