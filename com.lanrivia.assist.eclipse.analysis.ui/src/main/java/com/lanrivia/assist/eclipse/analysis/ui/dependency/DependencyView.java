/*
 * Shows the graph of the last dependency analysis in a GEF viewer, and rebuilds it when an
 * analysis is added, completes or is removed, or when a dependency preference changes. The
 * listener methods only set the analysis field and call asyncShowAnalysis. That method folds a
 * burst of calls into one showAnalysis run, which builds a fresh DependencyGraphEditPart. The
 * toolbar action writes the shown analysis to an HTML file.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyManager;
import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.event.DependencyManagerEvent;
import com.lanrivia.assist.eclipse.analysis.dependency.event.DependencyManagerListener;
import com.lanrivia.assist.eclipse.analysis.dependency.export.HTMLDependencyAnalysisExporter;
import com.lanrivia.assist.eclipse.analysis.ui.IAnalysisUIHelpContextIds;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.DependencyGraphEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.ImageMakerImpl;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceEvent;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceListener;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The dependency view: the graph of the packages of the latest dependency analysis, laid out by
 * the aglo layout, with the packages and references that form cycles in the cycle color.
 */
public class DependencyView extends ViewPart implements DependencyManagerListener, PreferenceListener
{
	public static final String VIEW_ID = "com.lanrivia.assist.eclipse.analysis.dependencyView";

	private ScrollingGraphicalViewer viewer;
	private DependencyAnalysis analysis;
	private DependencyGraphEditPart graphEditPart;
	/** Whether a refresh is already queued: the changes that come before it runs share it. */
	private boolean showPending;

	public void createPartControl(Composite parent)
	{
		viewer = new ScrollingGraphicalViewer();
		viewer.createControl(parent);
		viewer.setEditDomain(new DefaultEditDomain(null));
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), IAnalysisUIHelpContextIds.DEPENDENCY_VIEW);
		getViewSite().getActionBars().getToolBarManager().add(new Action("Export as HTML...")
		{
			public void run()
			{
				exportAsHTML();
			}
		});

		// Listeners are added before the existing analyses are read, so an analysis added in
		// between still reaches dependencyAnalysisAdded.
		DependencyManager.getInstance().addDependencyManagerListener(this);
		DependencyPreferencesImpl.getInstance().addPreferenceListener(this);
		DependencyAnalysis[] analyses = DependencyManager.getInstance().getDependencyAnalyses();
		// With several analyses, the last one in the manager's array is shown; with none, the
		// field stays null and the view is left empty.
		if (analyses.length > 0)
			analysis = analyses[analyses.length - 1];
		showAnalysis();
	}

	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	public void dispose()
	{
		DependencyManager.getInstance().removeDependencyManagerListener(this);
		DependencyPreferencesImpl.getInstance().removePreferenceListener(this);
		super.dispose();
	}

	public DependencyAnalysis getDependencyAnalysis()
	{
		return analysis;
	}

	/**
	 * @return the edit part of the graph shown, or null while no completed analysis is shown
	 */
	public DependencyGraphEditPart getGraphEditPart()
	{
		return graphEditPart;
	}

	/**
	 * A newly added analysis replaces the shown one even while it is still running; showAnalysis
	 * then shows only the computing message until the completed event arrives.
	 */
	public void dependencyAnalysisAdded(DependencyManagerEvent event)
	{
		analysis = event.getDependencyAnalysis();
		asyncShowAnalysis();
	}

	public void dependencyAnalysisCompleted(DependencyManagerEvent event)
	{
		// Only the completion of the shown analysis matters; the others are ignored.
		if (event.getDependencyAnalysis() == analysis)
			asyncShowAnalysis();
	}

	public void dependencyAnalysisRemoved(DependencyManagerEvent event)
	{
		if (event.getDependencyAnalysis() == analysis)
		{
			analysis = null;
			asyncShowAnalysis();
		}
	}

	/**
	 * Any preference change rebuilds the graph, since showAnalysis reads the include-external
	 * choice when it builds the graph.
	 */
	public void preferenceChanged(PreferenceEvent event)
	{
		asyncShowAnalysis();
	}

	/**
	 * Synchronized on the view, as is the flag reset in the runnable. While a refresh is queued,
	 * further calls return at once. The runnable clears the flag before it shows, so a change that
	 * arrives during showAnalysis queues another run.
	 */
	private synchronized void asyncShowAnalysis()
	{
		if (showPending)
			return;
		showPending = true;
		CodeProUI.asyncExec(new Runnable()
		{
			public void run()
			{
				synchronized (DependencyView.this)
				{
					showPending = false;
				}
				// The view can be closed before the queued runnable runs, so a missing or disposed
				// control is skipped.
				if (viewer.getControl() != null && !viewer.getControl().isDisposed())
					showAnalysis();
			}
		});
	}

	/**
	 * Shows the packages of the analysis once it has ended; the external ones only when the
	 * preferences include external nodes.
	 */
	private void showAnalysis()
	{
		// The field is read once, so the checks and the drawing use the same analysis even if the
		// field is reassigned meanwhile.
		DependencyAnalysis shown = analysis;
		if (shown == null || !shown.hasEnded())
		{
			graphEditPart = null;
			// The cast picks the EditPart overload of setContents, which clears the viewer.
			viewer.setContents((EditPart) null);
			// No analysis leaves an empty description; a running one shows its name with a
			// computing note.
			setContentDescription(shown == null ? "" : "Computing the dependencies of " + shown.getName() + "...");
			return;
		}
		PackageInformation[] packages = shown.getPackageInformation();
		boolean includeExternal = DependencyPreferencesImpl.getInstance().getIncludeExternalNodes();
		ArrayList nodes = new ArrayList();
		for (int i = 0; i < packages.length; i++)
		{
			// Internal packages are always kept; external ones are kept only when the preference
			// asks for them.
			if (includeExternal || packages[i].isInternal())
				nodes.add(packages[i]);
		}
		DependencyGraph graph = new DependencyGraph((NodeInformation[]) nodes.toArray(new NodeInformation[nodes.size()]));
		DependencyGraphEditPart part = new DependencyGraphEditPart();
		part.setDependencyGraph(graph, new NullProgressMonitor(), shown.getName());
		viewer.setContents(part);
		graphEditPart = part;
		setContentDescription(shown.getName());
	}

	private void exportAsHTML()
	{
		DependencyAnalysis exported = analysis;
		// Nothing is exported while no analysis is shown or while it is still running.
		if (exported == null || !exported.hasEnded())
			return;
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.html" });
		String fileName = dialog.open();
		// A null file name means the dialog was cancelled.
		if (fileName == null)
			return;
		DependencyPreferencesImpl preferences = DependencyPreferencesImpl.getInstance();
		new HTMLDependencyAnalysisExporter(preferences).exportAnalysis(exported, new ImageMakerImpl(preferences), fileName);
	}
}
