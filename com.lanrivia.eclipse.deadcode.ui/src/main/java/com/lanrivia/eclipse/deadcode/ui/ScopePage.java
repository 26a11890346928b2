/*
 * A wizard page that builds the analysis scope in a CheckboxTreeAndTableGroup. The tree walks the
 * workspace's Java model through DeadCodeEntryProjectContentProvider, and the list shows the
 * methods of the type chosen in the tree. Checks come from the wizard's starting selection or from
 * a loaded configuration. The page counts as complete while getSelectedElements returns at least
 * one element.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The wizard page choosing the Java elements to analyse: projects, source folders, packages,
 * compilation units and types in the tree, methods of the selected type in the list.
 */
public class ScopePage extends DeadCodeWizardPage
{
	public ScopePage(String pageTitle, DeadCodeWizard wizard)
	{
		super(pageTitle, wizard);
	}

	public void createControl(Composite parent)
	{
		setTitle("Analysis Scope");
		setMessage("Select the Java elements to search for dead code");
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Elements to analyse:");
		fInputGroup = new CheckboxTreeAndTableGroup(composite, JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()),
			new DeadCodeEntryProjectContentProvider(), new JavaElementLabelProvider(),
			new DeadCodeEntryMemberContentProvider(), new JavaElementLabelProvider(), SWT.NONE, 480, 200);
		fInputGroup.addCheckStateListener(event -> updatePageComplete());
		// Preselects what the user had selected when the wizard opened. A selection that is not
		// structured leaves everything unchecked.
		if (wizard.selection instanceof IStructuredSelection)
			check(((IStructuredSelection) wizard.selection).toArray());
		fInputGroup.aboutToOpen();
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		createLoadSave(buttons);
		updatePageComplete();
		setControl(composite);
	}

	/**
	 * Checks the scope of the configuration, after clearing every check.
	 */
	public void load(DeadCodeAnalysisConfiguration configuration)
	{
		// Clearing first makes a loaded configuration replace the current scope rather than add to
		// it.
		fInputGroup.setAllSelections(false);
		check(configuration.getInitialElements());
		updatePageComplete();
	}

	private void check(Object[] elements)
	{
		for (int i = 0; i < elements.length; i++)
		{
			// Methods belong in the list and other Java elements in the tree. IMethod must be
			// tested first because a method is also an IJavaElement. Anything that is not a Java
			// element is skipped.
			if (elements[i] instanceof IMethod)
				fInputGroup.initialCheckListItem(elements[i]);
			else if (elements[i] instanceof IJavaElement)
				fInputGroup.initialCheckTreeItem(elements[i]);
		}
	}

	private void updatePageComplete()
	{
		setPageComplete(getSelectedElements().length > 0);
	}
}
