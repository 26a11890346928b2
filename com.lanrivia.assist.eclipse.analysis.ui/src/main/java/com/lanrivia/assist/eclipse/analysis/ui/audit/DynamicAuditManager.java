package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.source.SelectionBasedAnalysisResourceList;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.PartManager;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class DynamicAuditManager implements IResourceChangeListener, IPartListener2
{	
	Thread updateThread = null;
	/** 
	 * The following is a bitwise or of all interesting IResourceDelta change flags.
	 */
	private static final int RESOURCE_DELTA_CHANGE_FLAGS = 0x43107;
	
	/**
	 * When this is set, the next update re-audits every open file instead of
	 * only the files that were recorded as changed.
	 */
	private boolean allFiles = false;
	
	/**
	 * Set while the listeners are attached, between a start and a stop.
	 */
	private boolean listening = false;
	
	/**
	 * Keep track of files that may require a dynamic audit.
	 */
	private final Set changedFiles = new HashSet();
	
	/**
	 * Keep track of files that were closed and we know no longer need to have
	 * problems reported.
	 */
	private final Set removedFiles = new HashSet();
	
	/**
	 * Maps from an editor to its file resource.
	 */
	private final Map editorFileMap = new HashMap();
	
	private final AuditViolationSet violationsInOpenFiles;
	
	private static final DynamicAuditManager UniqueInstance = new DynamicAuditManager();

	private DynamicAuditManager() 
	{
		// make sure the default instance exists
		AuditManager.getInstance();
		
		violationsInOpenFiles = new AuditViolationSet("Violations in Open Files", true);
		violationsInOpenFiles.ended();
	}
	
	/**
	 * This method retrieves the DynamicAuditManager singleton.
	 */	
	public static DynamicAuditManager getInstance()
	{
		return UniqueInstance;	
	}
	
	 /**
	  * Retrieve the set of audit violations requested dynamically
	  * 
	  * @return AuditViolationSet Audit Violation Set
	  */
	public AuditViolationSet getDynamicAuditResults()
	{
		return violationsInOpenFiles;	
	}
	
	/**
	 * Start listening for changes and update the audits requested to be computed dynamically
	 */
	public void startDynamicallyComputingViolations()
	{
		AuditManager.getInstance().addAnalysisResult(violationsInOpenFiles, true);
		// Forces the first update to audit every open file, since nothing has been recorded as
		// changed yet.
		allFiles = true;
		asyncUpdateDynamicAudit();
		// Listeners are added after scheduling. The update runs later and detaches and reattaches
		// the part listener itself while it works.
		addListeners();
	}
	
	/**
	 * Refreshes the dynamic audit results. 
	 * Force to recompute dynamic results even if they are unchanged. 
	 */
	public void refreshDynamicAuditResults()
	{
		allFiles = true;
		asyncUpdateDynamicAudit();
	}
	
	/**
	 * Stop listening for changes and discard the dynamically computed violations
	 */
	public void stopDynamicallyComputingViolations()
	{
		removeListeners();
		AuditManager.getInstance().removeAnalysisResult(violationsInOpenFiles);
		violationsInOpenFiles.removeAllViolations();
		allFiles = false;
		changedFiles.clear();
		removedFiles.clear();
		// Any update already posted sees null and skips its work.
		updateThread = null;
	}
	
	 /**
	  * Return the default dynamic resource filter used for analyses.
	  * 
	  * @return AnalysisResourceFilter 
	  */
	public AnalysisResourceFilter getDefaultDynamicResourceFilter()
	{
		AuditManager manager = AuditManager.getInstance();
		return new PatternBasedAnalysisResourceFilter(
			AuditManager.globalize(manager.getDynamicInclusionPatterns()), 
			AuditManager.globalize(manager.getDynamicExclusionPatterns())	
		);	
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partActivated(IWorkbenchPartReference partRef)
	{
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partBroughtToTop(IWorkbenchPartReference partRef)
	{
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partClosed(IWorkbenchPartReference partRef)
	{
		// getPart(false) does not restore the part. An editor that was never restored yields null
		// and is ignored.
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IEditorPart)
		{
			IEditorPart editor = (IEditorPart)part;
			IResource resource;
			
			synchronized (editorFileMap)
			{
				// Only editors visited by an earlier update are in the map, so closing an editor
				// that was never visited records nothing.
				resource = (IResource)editorFileMap.remove(editor);
			}
			if (resource != null)
			{
				fileRemoved(resource);
			}
		}
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partDeactivated(IWorkbenchPartReference partRef)
	{
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partOpened(IWorkbenchPartReference partRef)
	{
		IWorkbenchPart part = partRef.getPart(false);
		
		if (part instanceof IEditorPart)
		{
			IEditorPart editor = (IEditorPart)part;
			IEditorInput input = editor.getEditorInput();
			
			if (input instanceof FileEditorInput)
			{
				IResource resource = ((FileEditorInput)input).getFile();
				
				fileChanged(resource);
			}
		}
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partHidden(IWorkbenchPartReference partRef)
	{
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partVisible(IWorkbenchPartReference partRef)
	{
	}
	
	/**
	 * Method from IPartListener2
	 */
	public void partInputChanged(IWorkbenchPartReference partRef)
	{
		IWorkbenchPart part = partRef.getPart(false);
		
		if (part instanceof IEditorPart)
		{
			IEditorPart editor = (IEditorPart)part;
			IResource resource;
			
			synchronized (editorFileMap)
			{
				resource = (IResource)editorFileMap.get(editor);
			}
			if (resource != null)
			{
				// The previous file is treated as closed and the new input as changed. If both are
				// the same file, the update finds it still open and takes it back out of
				// removedFiles.
				fileRemoved(resource);
			}
			
			IEditorInput input = editor.getEditorInput();
			
			if (input instanceof FileEditorInput)
			{
				resource = ((FileEditorInput)input).getFile();
				fileChanged(resource);
			}
		}
	}
	
	/**
	 * Method from IResourceChangeListener
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Deltas can arrive on any thread and are valid only during this call, so the changed
		// files are collected here and recorded on the UI thread, where the recorded sets and the
		// pending update are kept. Files posted before a stop are not recorded after it.
		final Set files = new HashSet();
		processDelta(event.getDelta(), files);
		if (!files.isEmpty())
		{
			CodeProUI.asyncExec(new Runnable()
			{
				public void run()
				{
					for (Iterator iter = files.iterator(); listening && iter.hasNext();)
					{
						fileChanged((IResource)iter.next());
					}
				}
			});
		}
	}
	
	/**
	 * Recursively processes the IResourceDelta searching for IFile changes.
	 * @param delta Delta to expand recursively
	 * @param files Receives the changed files
	 */
	private void processDelta(IResourceDelta delta, Set files)
	{
		IResource resource = delta.getResource();
		int flags = delta.getFlags();
		
		// Only files are tested against the flags. Any other resource is only descended into.
		if (!(resource instanceof IFile))
		{
			// recurse into this levels children
			IResourceDelta[] affectedChildren = delta.getAffectedChildren();
			for (int i = 0; i < affectedChildren.length; i++)
			{
				processDelta(affectedChildren[i], files);
			}
			return;
		}
		
		// now we have one of the IFile deeper levels so check to see if
		// we need to pay attention to the change
		boolean changed = (flags & RESOURCE_DELTA_CHANGE_FLAGS) > 0;
		// The mask is positive, so any shared bit gives a positive result. Only the change flags
		// are tested, not the delta kind.
		if (changed)
		{
			files.add(resource);
		}
	}

	/**
	 * Adds all change listeners.
	 */
	private void addListeners()
	{
		PartManager.addPartListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		listening = true;
	}
	
	/**
	 * Removes all change listeners.
	 */
	private void removeListeners()
	{
		PartManager.removePartListener(this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		listening = false;
	}
	
	/**
	 * Record that a resource has been modified.  If the file is not removed
	 * before a dynamic update is done, the file's problems will be updated.
	 */
	private void fileChanged(IResource resource)
	{
		// Set.add returns false for a file already recorded, so repeated changes before the next
		// update schedule nothing new.
		if (changedFiles.add(resource))
		{
			asyncUpdateDynamicAudit();
		}
	}
	
	
	/**
	 * Record that a resource has been closed.
	 */
	private void fileRemoved(IResource resource)
	{
		if (removedFiles.add(resource))
		{
			asyncUpdateDynamicAudit();
		}
	}
	
	/**
	 * Schedules an update on the UI thread unless one is already pending.
	 */
	private void asyncUpdateDynamicAudit()
	{
		// Requests are coalesced. While an update is pending, further changes only accumulate in
		// changedFiles and removedFiles, and that pending update picks them up.
		if (updateThread == null)
		{
			updateThread = new Thread("Dynamic Audit Background Update Thread")
			{
				public void run()
				{
					// The helper thread does no auditing itself; it only posts the update through
					// CodeProUI.asyncExec.
					CodeProUI.asyncExec(new Runnable()
					{
						public void run()
						{
							// A null here means stopDynamicallyComputingViolations ran after the
							// update was posted, so the posted work is skipped.
							if (updateThread != null)
							{
								try
								{
									updateDynamicAudit();
								}
								catch (Throwable exception)
								{
									Logger.log("Exception while updating dynamic audit results", exception);
								}
								finally
								{
									// Clearing the field in finally lets the next change schedule
									// a new update even when this one threw.
									updateThread = null;
								}
							}
						}
					});
				}
			};
			updateThread.setPriority(Thread.MIN_PRIORITY);
			updateThread.start();
		}
	}
	
	/**
	 * Update the dynamic violations for the open files in all
	 * workbench windows and drop those of closed files.
	 */
	final void updateDynamicAudit()
	{
		boolean changed = false;
		
		// The part listener is detached while editors are restored and audited, so the part
		// events this causes neither record files nor schedule another update. The resource
		// listener stays attached; its events are handled on the UI thread after this update.
		// The finally block reattaches the part listener even when the update throws.
		PartManager.removePartListener(this);
		try
		{
			// Open editors are visited before closed files are purged, because visiting an editor
			// takes its file out of removedFiles. A file closed in one editor but still open in
			// another therefore keeps its violations.
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			
			// update changes to open files
			for (int i = 0; i < windows.length; i++)
			{
				if (updateDynamicAudit(windows[i]))
				{
					changed = true;	
				}
			}
			
			// delete problems for closed files
			Iterator iter = removedFiles.iterator();
			while (iter.hasNext())
			{
				IResource resource = (IResource)iter.next();
				removeViolationsForResource(resource);
				changed = true;
			}
			
			// clear changes because now they update the manager
			allFiles = false;
			// Changed files that no open editor showed are discarded here without being audited.
			changedFiles.clear();
			removedFiles.clear();
			
			// Save time by not notifying if there is no change.
			if (changed)
			{
				AuditManager.getInstance().completedAnalysisResult(violationsInOpenFiles, null, false);
			}
		}
		finally
		{
			PartManager.addPartListener(this);
		}
	}
	
	/**
	 * Update the dynamic violations for the files open in
	 * the pages of the given window.
	 */
	private boolean updateDynamicAudit(IWorkbenchWindow window)
	{
		boolean changed = false;
		IWorkbenchPage pages[] = window.getPages();
		
		for (int i = 0; i < pages.length; i++)
		{
			if (updateDynamicAudit(pages[i]))
			{
				changed = true;
			}
		}
		
		return changed;
	}
	
	/**
	 * Update the dynamic violations for the files open in
	 * the editors of the given page.
	 */
	private boolean updateDynamicAudit(IWorkbenchPage page)
	{
		boolean changed = false;
		// get and iterate over all of the page's open editors
		IEditorReference editorRefs[] = page.getEditorReferences();
		
		for (int i = editorRefs.length-1; i >= 0; i--)
		{
			if (updateDynamicAudit(editorRefs[i]))
			{
				changed = true;
			}
		}
		
		return changed;
	}
	
	/**
	 * Update the dynamic violations for the file open in
	 * the given editor.
	 */
	private boolean updateDynamicAudit(IEditorReference editorRef)
	{
		// get/restore the editor part (this is a heavyweight call)
		IEditorPart editor = editorRef.getEditor(true);
		
		// check to make sure that there is an editor and that
		// 	it is editing a file
		if (editor != null)
		{
			IEditorInput input = editor.getEditorInput();
			if (input instanceof FileEditorInput)
			{
				IResource resource = ((FileEditorInput)input).getFile();
				
				if (resource != null)
				{
					// update the relationship between file and editor
					synchronized (editorFileMap)
					{
						editorFileMap.put(editor, resource);
					}
					
					// the file is still open, so it must not be treated as closed
					removedFiles.remove(resource);
					
					// changedFiles.remove runs first, so the entry is consumed even when allFiles
					// already forces the audit.
					if (changedFiles.remove(resource) || allFiles)
					{
						// The file's old violations are dropped before it is re-audited, so each
						// pass starts from no results for this file.
						removeViolationsForResource(resource);
						addViolationsForResource(resource);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs the dynamic audit rules on the passed in resource only, adding
	 * the violations found to the dynamic results.
	 * 
	 * @param resource the resource to have the analysis performed upon
	 */
	private void addViolationsForResource(IResource resource)
	{
		AuditManager manager = AuditManager.getInstance();
		AnalysisItemSet auditRuleSet = manager.getDynamicAnalysisItemSet();
		AuditContext context = new AuditContext(violationsInOpenFiles);
		// Counts failures across all analyses for this one file. Only the first three are logged,
		// but every failure is still reported to the context.
		int loggedExceptionCount = 0;
		AnalysisSpecification[] analyses;
		
		// When project settings are honored, createAnalyses may return several specifications for
		// the file. Otherwise a single specification covers exactly this file with the dynamic
		// filter.
		if (manager.getDynamicHonorsProjectSettings())
		{
			analyses = manager.createAnalyses(new IResource[] { resource }, auditRuleSet, getDefaultDynamicResourceFilter());
		}
		else
		{
			SelectionBasedAnalysisResourceList resourceList = new SelectionBasedAnalysisResourceList(manager, new IResource[] { resource });
			analyses = new AnalysisSpecification[] { new AnalysisSpecification(manager, auditRuleSet, resourceList, getDefaultDynamicResourceFilter()) };
		}
		for (int i = 0; i < analyses.length; i++)
		{
			AnalysisSpecification analysis = analyses[i];
			
			context.setCurrentAnalysis(analysis);
			
			AnalysisTarget[] targets = analysis.getAnalysisTargets();
			for (int j = 0; j < targets.length; j++)
			{
				AnalysisTarget target = targets[j];
				
				try
				{
					context.setCurrentTarget(target);
					target.analyzeUsing(context);
				}
				catch (Exception exception)
				{
					// only log so many errors to prevent spamming;
					// the failure is still recorded with the context
					if (loggedExceptionCount++ < 3)
					{
						Logger.log("Failed during analysis: " + target, exception);
					}
					context.failedToAnalyze(target, exception);
				}
				// Reset after every target, failed or not, so the next target does not inherit
				// this one's analyzer or target.
				context.setCurrentAnalyzer(null);
				context.setCurrentTarget(null);
			}
		}
	}
	
	
	/**
	 * Removes all of the dynamic violations from a resource.
	 */
	private void removeViolationsForResource(IResource resource)
	{
		violationsInOpenFiles.removeResultsForResource(resource);
	}
	

	/**
	 * Pairs an IResourceDelta flag with its name.
	 */
	static class DeltaFlag
	{
		protected final int flag;
		
		protected final String name;
		
		public DeltaFlag(int flag, String name)
		{
			this.flag = flag;
			
			this.name = name;
		}
	}
}
