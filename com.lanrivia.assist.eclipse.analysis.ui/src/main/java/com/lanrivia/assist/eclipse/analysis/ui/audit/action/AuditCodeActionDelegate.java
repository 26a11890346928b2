/*
 * Starts code audits from a workbench action on the resources the user has chosen, whether from a
 * view selection, an editor's file or a window action. The selectionChanged, setActivePart and
 * setActiveEditor callbacks keep the selectedObjects field current, and run reads it. run brings
 * the Audit view forward, then schedules one workspace job per audit rule set returned by
 * getSelectedAuditRuleSets. Each job calls runInBackground, which builds the analyses, runs the
 * audit engine, applies auto-resolution on the UI thread and shows the Audit view again.
 * Subclasses change which rule sets are used, and the flag passed to createAnalyses, by overriding
 * the two protected hooks.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.action;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.ui.audit.resolution.ViewedResourceEditorFactory;
import com.lanrivia.assist.eclipse.analysis.ui.util.WorkingSetUtilities;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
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
import org.eclipse.ui.internal.EditorPluginAction;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Audits selected resources on the currently selected Audit Rule Set. 
 */
 
 public class AuditCodeActionDelegate
 	implements IEditorActionDelegate, IObjectActionDelegate, IWorkbenchWindowActionDelegate
{

	/**
	 * Resources to audit. Each selection or part callback replaces the whole array, and run only
	 * reads it.
	 */
	protected Object [] selectedObjects;
	
	/**
	 * Default hook that returns a one-element array holding the manager's default rule set, so run
	 * schedules exactly one job. A null or empty return makes run do nothing.
	 */
	protected AnalysisItemSet [] getSelectedAuditRuleSets()
	{
		AnalysisItemSet [] auditRuleSet = new AnalysisItemSet [1];
		auditRuleSet [0] = AuditManager.getInstance().getDefaultAnalysisItemSet();
       	return auditRuleSet;
	}
	
	/**
	 * Passed unchanged to AuditManager.createAnalyses through each job. The subclass returns true
	 * instead.
	 */
	protected boolean getAlwaysUseSelectedAuditRuleSet()
	{
		return false;
	}
	
	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(final IAction action)
	{
		final AnalysisItemSet [] selectedAuditRuleSets = getSelectedAuditRuleSets();
		// Both checks happen before any view is opened, so a cancelled dialog or an empty
		// selection leaves the UI untouched.
		if (selectedAuditRuleSets == null || selectedAuditRuleSets.length == 0) return;
		if (selectedObjects == null || selectedObjects.length == 0) return;
		// The array is captured in a final local, so the jobs keep auditing the same objects even
		// if a later callback reassigns the field.
		final Object [] selection = selectedObjects;
		openAuditView();
		final boolean alwaysUseSelectedAuditRuleSet = getAlwaysUseSelectedAuditRuleSet();
		
		for (int count = 0; count < selectedAuditRuleSets.length; count++)
		{
			// Each element must be an AuditRuleSet, or this cast throws before the job is created.
			final AuditRuleSet auditRuleSet = (AuditRuleSet) selectedAuditRuleSets[count];
			
	        Job auditJob = new WorkspaceJob("Performing Code Audit") 
	        {
	            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
	            {
	                runInBackground(auditRuleSet, selection, alwaysUseSelectedAuditRuleSet, monitor);
	                // The status is OK in every case, since runInBackground catches and logs its
	                // own failures instead of throwing.
	                return new Status(IStatus.OK, "com.lanrivia.assist.eclipse.analysis.ui", IStatus.OK, "ok", null);
	            }
	            
	            public boolean belongsTo(Object family) 
	            {
	            	// Tagging every audit job with this family lets the job manager find, join or
	            	// cancel all running audits together.
	            	return "auditJobsFamily".equals(family); //$NON-NLS-1$
	            }
	        };
	        
	        auditJob.schedule();
        }
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(final IAction action, final ISelection selection) 
	{
		// Editor contributions take their target from setActiveEditor instead, so their selection
		// events do not overwrite the file. A non-structured selection leaves the field as it was.
		if(!(action instanceof EditorPluginAction) && selection instanceof StructuredSelection)
			selectedObjects = ((StructuredSelection) selection).toArray();
	}
	
	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(final IWorkbenchWindow window)
	{}
	
	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() 
	{}
	
	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) 
	{
		if(targetPart == null) return;
		final IWorkbenchPartSite site = targetPart.getSite();
		if(site == null) return;
		final ISelectionProvider selectionProvider = site.getSelectionProvider();
		if(selectionProvider == null) return;
		final ISelection selection = selectionProvider.getSelection();
		if(selection == null) return;
		// A text or other non-structured selection yields an empty array, which makes run return
		// without auditing.
		if(selection instanceof StructuredSelection)
			selectedObjects = ((StructuredSelection) selection).toArray();
		else
			selectedObjects = new Object[0];
	}
	
	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(final IAction action, final IEditorPart targetEditor) 
	{
		if(targetEditor == null) return;
		final IEditorInput input = targetEditor.getEditorInput();
		// Only file-backed editors give something to audit; any other input clears the selection.
		if(input instanceof FileEditorInput)
			selectedObjects = new Object[] { ((FileEditorInput) input).getFile() };
		else
			selectedObjects = new Object[0];
	}
	
	/**
	 * Run the operation in the background...
	 */
	static void runInBackground(AuditRuleSet selectedAuditRuleSet, Object [] selection, boolean alwaysUseSelectedAuditRuleSet, IProgressMonitor monitor)
	{
		// Any throwable, including runtime errors from the engine, is logged and swallowed, so the
		// job still ends normally.
		try
		{
			AuditManager manager = AuditManager.getInstance();
	       	// Working sets in the selection are expanded to their contents first, and the manual
	       	// resource filter is applied while the analyses are built.
	       	AnalysisSpecification [] analyses = manager.createAnalyses(
	           	WorkingSetUtilities.expandWorkingSets(selection),
	    	   	selectedAuditRuleSet,
	           	manager.getManualResourceFilter(),
	           	alwaysUseSelectedAuditRuleSet);
	       	AnalysisResultSet result = AuditEngine.getInstance().performAnalysis(
	           	manager.getDescription(selection),
	           	analyses,
	           	monitor);
	        // Auto-resolution and the second view activation happen only when the engine returns
	        // an audit violation set.
	        if(result instanceof AuditViolationSet)
	        {
	        	performAutoResolution((AuditViolationSet) result);
				openAuditView();
	 		}
		}
		catch(Throwable exception)
		{ Logger.log("Failed during code audit", exception); } 
	}
	
	/**
	 * Perform auto-resolution on the given AuditViolationSet...
	 */
	public static void performAutoResolution(final AuditViolationSet violationSet)
	{
		// syncExec runs the resolution on the UI thread and blocks the calling job thread until it
		// returns, so openAuditView runs only after resolution ends.
		Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            { 
				AuditEngine.getInstance().performAutoResolution(
					violationSet,
					new ViewedResourceEditorFactory(null),
					new NullProgressMonitor());  	
            }
		});
	}
	
    /**
     * Open or bring forward the Audit view... 
     */
	public static void openAuditView()
	{
    	// getActiveWorkbenchWindow returns null when called off the UI thread, so the lookup sits
    	// inside the runnable.
    	CodeProUI.syncExec(new Runnable()
		{
			public void run()
			{
				// Needs an active window and page. A PartInitException from showView is
				// reported in an error dialog.
				final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try
				{
					// showView opens the view, or activates it if it is already open.
					page.showView("com.lanrivia.assist.eclipse.analysis.auditView");
				}
				catch (PartInitException exception) 
				{
					MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Cannot open the Audit view", exception.getMessage());
				}
	    	}
		});
	}
	
    /**
     * Open or bring forward the Audit view... asynchronously
     */
	public static void asyncOpenAuditView()
	{
    	// Same steps as openAuditView, dispatched through CodeProUI.asyncExec instead of syncExec.
    	CodeProUI.asyncExec(new Runnable()
		{
			public void run()
			{
				final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try
				{
					page.showView("com.lanrivia.assist.eclipse.analysis.auditView");
				}
				catch (PartInitException exception) 
				{
					MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Cannot open the Audit view", exception.getMessage());
				}
	    	}
		});
	}   	
}
