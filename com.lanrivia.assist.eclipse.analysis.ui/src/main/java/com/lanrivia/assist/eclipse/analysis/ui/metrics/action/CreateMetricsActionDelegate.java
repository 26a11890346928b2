/*
 * Runs the metrics engine on what the user has selected and brings up the Metrics view. The
 * workbench supplies the selection through selectionChanged, setActivePart or setActiveEditor, and
 * each of these overwrites selectedObjects. run then takes the metric sets from
 * getSelectedMetricSets, opens the view and schedules one background workspace job per set. Each
 * job expands working sets, builds analysis specifications with the default resource filter and
 * runs them; when a result set comes back, it opens the view again. Subclasses change which metric
 * sets are used by overriding getSelectedMetricSets.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.action;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsEngine;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricManagerUI;
import com.lanrivia.assist.eclipse.analysis.ui.util.WorkingSetUtilities;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class CreateMetricsActionDelegate
  implements
    IEditorActionDelegate,
    IObjectActionDelegate,
    IWorkbenchWindowActionDelegate
{
  /**
   * Last selection seen from the workbench. It is null until a selection callback runs, and in
   * that state run does nothing.
   */
  protected Object[] selectedObjects;


  /**
   * Returns a single set, the manager's default. A null or empty result makes run return without
   * doing any work.
   */
  protected AnalysisItemSet[] getSelectedMetricSets()
  {
    //Default algorithm... may be overridden
    MetricManager manager = MetricManager.getInstance();

    return new AnalysisItemSet[]
    {
      manager.getDefaultAnalysisItemSet(),};
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(
    IAction action)
  {
    AnalysisItemSet[] metricSets = this.getSelectedMetricSets();
    if (metricSets == null || metricSets.length == 0)
    {
      return;
    }

    // Copied into a final local so that each job keeps this selection even if selectedObjects is
    // replaced before the job runs.
    final Object[] selection = selectedObjects;
    if (selection == null || selection.length == 0)
    {
      return;
    }

    // The view is opened on the UI thread before any job is scheduled, so it is already showing
    // while metrics are computed.
    CreateMetricsActionDelegate.openMetricView();

    for (int i = 0; i < metricSets.length; i++)
    {
      // A fresh final copy is made per iteration for the anonymous job to capture. With two chosen
      // sets, two independent jobs are scheduled.
      final AnalysisItemSet metricSet = metricSets[i];

      Job metricJob = new WorkspaceJob("Calculating Metrics")
      {
        public IStatus runInWorkspace(
          IProgressMonitor monitor)
        {
          CreateMetricsActionDelegate.runInBackground(metricSet, selection, monitor);

          // The job reports OK whatever happened inside runInBackground.
          return new Status(
            IStatus.OK,
            "com.lanrivia.assist.eclipse.analysis.ui",
            IStatus.OK,
            "ok",
            null);
        }


        public boolean belongsTo(
          Object family)
        {
          // Only the exact METRICS_JOBS_FAMILY string matches; calling equals on the constant also
          // makes a null family return false.
          return MetricManagerUI.METRICS_JOBS_FAMILY.equals(family);
        }
      };

      metricJob.schedule();
    }
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(
    IAction action,
    ISelection selection)
  {
    // A selection that is not structured is ignored here, and the previous selectedObjects stays
    // in place.
    if (selection instanceof StructuredSelection)
    {
      StructuredSelection structuredSelection =
        (StructuredSelection) selection;
      this.selectedObjects = structuredSelection.toArray();
    }
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
   */
  public void init(
    IWorkbenchWindow window)
  {
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
   */
  public void dispose()
  {
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
   */
  public void setActivePart(
    IAction action,
    IWorkbenchPart targetPart)
  {
    // A null anywhere along the part, site, provider and selection chain returns early and keeps
    // the old selection.
    if (targetPart == null)
    {
      return;
    }

    IWorkbenchPartSite site = targetPart.getSite();
    if (site == null)
    {
      return;
    }

    ISelectionProvider provider = site.getSelectionProvider();
    if (provider == null)
    {
      return;
    }

    ISelection selection = provider.getSelection();
    if (selection == null)
    {
      return;
    }

    if (selection instanceof StructuredSelection)
    {
      StructuredSelection structuredSelection =
        (StructuredSelection) selection;
      selectedObjects = structuredSelection.toArray();
    }
    else
    {
      // Unlike selectionChanged, a selection that is not structured clears the selection here, so
      // run then does nothing.
      selectedObjects = new Object[0];
    }
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
   */
  public void setActiveEditor(
    IAction action,
    IEditorPart targetEditor)
  {
    if (targetEditor == null)
    {
      return;
    }

    IEditorInput input = targetEditor.getEditorInput();

    // Only file-backed editors give something to analyze: the edited file becomes the single
    // selected object, and other inputs clear the selection.
    if (input instanceof FileEditorInput)
    {
      selectedObjects = new Object[]
      {
        ((FileEditorInput) input).getFile()};
    }
    else
    {
      selectedObjects = new Object[0];
    }
  }


  /**
   * Runs on the job thread. Working sets in the selection are expanded first, then the manager
   * builds the specifications for this one set, and the engine runs them with the job's monitor
   * and a description derived from the selection.
   */
  static void runInBackground(
    AnalysisItemSet metricSet,
    Object[] selection,
    IProgressMonitor monitor)
  {
    try
    {
      MetricManager manager = MetricManager.getInstance();
      AnalysisSpecification[] analyses =
        manager.createAnalyses(
          WorkingSetUtilities.expandWorkingSets(
            selection),
          metricSet,
          manager.getDefaultResourceFilter());

      AnalysisResultSet resultSet =
        MetricsEngine.getInstance().performAnalysis(
          manager.getDescription(selection),
          analyses,
          monitor);

      // Only a non-null result set shows the view again; otherwise the view stays as run left it.
      if (resultSet != null)
      {
        CreateMetricsActionDelegate.openMetricView();
      }
    }
    catch (Throwable e)
    {
      // Every Throwable, errors included, is logged and not rethrown, which is why the job still
      // ends with an OK status.
      Logger.log("Failed during metrics", e);
    }
  }


  /**
   * syncExec blocks the caller until the UI thread has run this, including when called from a
   * background job. A PartInitException is reported in an error dialog.
   */
  private static void openMetricView()
  {
    //Show the ViewPart
    CodeProUI.syncExec(new Runnable()
    {
      public void run()
      {
        IWorkbenchPage page =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try
        {
          page.showView("com.lanrivia.assist.eclipse.metricsView");
        }
        catch (PartInitException pie)
        {
          MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Cannot open the Metrics view", pie.getMessage());
        }
      }
    });
  }


  /**
   * Does the same as openMetricView but queues the work and returns at once, so the caller does
   * not wait for the view to open.
   */
  public static void asyncOpenMetricView()
  {
    //Show the ViewPart
    CodeProUI.asyncExec(new Runnable()
    {
      public void run()
      {
        IWorkbenchPage page =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try
        {
          page.showView("com.lanrivia.assist.eclipse.metricsView");
        }
        catch (PartInitException pie)
        {
          MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Cannot open the Metrics view", pie.getMessage());
        }
      }
    });
  }
}
