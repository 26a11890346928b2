package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.SeverityBasedAuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.ui.audit.action.AuditCodeActionDelegate;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTask;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IWorkingSet;

/**
 * The AuditScheduledTask task is used to run an audit on a specified project,
 * working set, using a specific rule set. The resulting output file is described
 * here along with its file format and grouping scheme.
 */
public class AuditScheduledTask extends ScheduledTask
{
// =========================================================================
// Instance Data
// =========================================================================
	private final String     _auditRuleSetName;
	/**
	 * Null fields are allowed: a null rule set name means the default rule set is used at run
	 * time, and a null result file means no file was chosen.
	 */
	private final IWorkingSet _workingSet;
	private final File        _resultFile;
	private final AuditResultWriterDescriptor _writerDescriptor;
	private final AuditResultOrganizer organizer;
	private final boolean     _openView;
	
// =========================================================================
// Static Data
// =========================================================================
	public static final String TASK_TYPE_NAME = "AuditTask";

	public static final String AUDIT_TAG = "Audit";
	public static final String AUDIT_RULE_SET_NAME_TAG = "auditRuleSetName";
	public static final String OPEN_VIEW_TAG = "openView";
	public static final String RESULT_FILE_TAG = "resultFile";
	public static final String WRITER_TAG = "writer";
	public static final String GROUPING_TAG = "grouping";
	
// =========================================================================
// Constructors
// =========================================================================
	/**
	 * Creates a new AuditScheduledTask with the specified working set and
	 * grouped as specified.
	 * <p>
	 * @param auditRuleSetName 
	 *            the audit rule set name
	 * @param workingSet 
	 *            the working set to be audited
	 * @param resultFile 
	 *            the result file to be created
	 * @param writerDescriptor 
	 *            the descriptor for the result writer
	 * @param organizer 
	 *            the organizer for the results
	 * @param openView 
	 *            true to open the audit view
	 */
	public AuditScheduledTask(String                    auditRuleSetName,
                              IWorkingSet                workingSet,
							  File                      resultFile,
							  AuditResultWriterDescriptor writerDescriptor,
					          AuditResultOrganizer      organizer,
							  boolean                   openView)
	{
		_auditRuleSetName = auditRuleSetName;
		_workingSet = workingSet;
		_resultFile = resultFile;
		_writerDescriptor = writerDescriptor;
		this.organizer = organizer;
		_openView = openView;
	}

	/**
	 * Creates a new AuditScheduledTask from the specified XMLElement.
	 * <p>
	 * @param element 
	 *            the XMLElement to build the task from
	 */
	public AuditScheduledTask(XMLElement element)
	{
		// Each missing tag maps to null or false. toXML omits null and false values, so a save and
		// restore keeps them.
		_auditRuleSetName = element.getValue(AUDIT_RULE_SET_NAME_TAG, null);
		_workingSet = WorkingSetUtils.fromXML(element);
		_openView = element.getBooleanValueEnsured(OPEN_VIEW_TAG, false);
		
		String path = element.getValue(RESULT_FILE_TAG);
		// An empty path is treated the same as a missing one: no result file.
		_resultFile = (path == null || path.length() <= 0 ? null : new File(path));
		// The writer is stored by id and the grouping by name; these lookups must stay in step
		// with what toXML writes.
		_writerDescriptor = AuditManager.getInstance().getAuditResultWriterDescriptor(element.getValue(WRITER_TAG));
		this.organizer = AuditResultOrganizer.getOrganizerNamed(element.getValue(GROUPING_TAG));
	}
	
	/**
	 * Gets the audit rule set name.
	 * <p>
	 * @return the name of the audit rule set used by this task
	 */
	public String getAuditRuleSetName()
	{
		return _auditRuleSetName;
	}

	/**
	 * Gets the working set.
	 * <p>
	 * @return the working set being audited
	 */
	public IWorkingSet getWorkingSet()
	{
		return _workingSet;
	}
	
	/**
	 * Gets the result file to write to. Null means don't write result.
	 * <p>
	 * @return the audit results file
	 */
	public File getResultFile()
	{
		return _resultFile;
	}
	
	/**
	 * Gets the audit result writer descriptor that is used for writing the
	 * results.
	 * <p>
	 * @return the descriptor for the audit result writer
	 */
	public AuditResultWriterDescriptor getWriterDescriptor()
	{
		return _writerDescriptor;
	}
	
	/**
	 * Gets the result grouping for this task.
	 * <p>
	 * @return the result organizer
	 */
	public AuditResultOrganizer getOrganizer()
	{
		return organizer;
	}

	/**
	 * Return true if the audit view should be shown after this task completes.
	 * <p>
	 * @return true if the audit view will be opened
	 */
	public boolean getOpenView()
	{
		return _openView;
	}

	/**
	 * Runs the scheduled task asynchronously outside of the UI thread.
	 * <p>
	 * @exception Exception 
	 *                if something goes wrong running the task
	 */
	public void runScheduledTask() throws Exception
	{
		// make sure the working set has some elements
		if (_workingSet == null)
		{
			return;
		}
		// A null working set, or one with no Java elements, ends the run quietly without notifying
		// listeners.
		IJavaElement[] elements = WorkingSetUtils.javaElementsIn(_workingSet);
		if (elements == null || elements.length == 0)
		{
			return;
		}

		// let's do it!
		AuditManager manager = AuditManager.getInstance();
		AnalysisItemSet auditRuleSet = null;
		if (_auditRuleSetName != null)
		{
			auditRuleSet = manager.getAnalysisItemSetNamed(_auditRuleSetName);
		}
		// A missing or unknown rule set name falls back to the default rule set rather than
		// failing the task.
		if (auditRuleSet == null)
		{
			auditRuleSet = manager.getDefaultAnalysisItemSet();
		}
		AnalysisSpecification[] analyses = manager.createAnalyses(
			elements, auditRuleSet, manager.getDefaultResourceFilter());
		AuditViolationSet violationSet = (AuditViolationSet)AuditEngine.getInstance().performAnalysis(
			manager.getDescription(elements) + " [task]", analyses, null);
		if (violationSet == null)
		{
			// A null violation set is taken as cancellation; listeners are not notified.
			return; // cancelled
		}
		
		// write the violations out to the file
		AuditCodeUtils.exportResults(
			_resultFile,
			violationSet,
			_writerDescriptor,
			SeverityBasedAuditResultFilter.SELECT_ALL,
			organizer);
		
		// finally notify the listeners we're done
		super.runScheduledTask();
	}

	/**
	 * Runs the scheduled task asynchronously in the UI.
	 * <p>
	 * @exception Exception 
	 *                if something goes wrong running the task
	 */
	public void runScheduledTaskInUI() throws Exception
	{
		// Runs separately from runScheduledTask, and only opens the view when the stored flag is
		// set.
		if (_openView)
		{
			AuditCodeActionDelegate.asyncOpenAuditView();
		}
	}

	/**
	 * Returns the persistent XMLElement for this scheduled task.
	 * <p>
	 * @return an XMLElement that represents this scheduled task
	 */
	public XMLElement toXML()
	{
		XMLElement elem = new XMLElement(AUDIT_TAG);
		
		// persist audit rule set name
		if (_auditRuleSetName != null)
		{
			elem.setValue(AUDIT_RULE_SET_NAME_TAG, _auditRuleSetName);
		}
		
		// persist working set
		XMLElement wsElem = WorkingSetUtils.toXML(_workingSet);
		if (wsElem != null)
		{
			 elem.addChild(wsElem);
		}
		
		// persist the result file
		if (_resultFile != null)
		{
			elem.setValue(RESULT_FILE_TAG, _resultFile.getPath());
		}
		
		// persist writer type name
		try
		{
			// If getting the id throws, the task is still saved without a writer tag.
			if (_writerDescriptor != null)
			{
				elem.setValue(WRITER_TAG, _writerDescriptor.getId());
			}
		}
		catch (Throwable t)
		{
			// don't care, writer tag won't be set
		}
		
		// persist the grouping
		if (organizer != null)
		{
			elem.setValue(GROUPING_TAG, organizer.getName());
		}
		
		// persist the open view setting
		if (_openView)
		{
			// Only true is written; restoring reads a missing tag as false.
			elem.setValue(OPEN_VIEW_TAG, true);
		}
		return elem;
	}
}
