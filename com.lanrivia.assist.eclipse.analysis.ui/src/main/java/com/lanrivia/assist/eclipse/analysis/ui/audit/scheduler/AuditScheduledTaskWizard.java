/*
 * Builds the wizard that creates or edits a scheduled audit task. It puts an audit settings page
 * in front of the base scheduler pages. It prefills that page from the task being edited, or else
 * from the workbench selection. createTask then turns the page's current values into a new
 * AuditScheduledTask.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizard;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class AuditScheduledTaskWizard extends ScheduledTaskWizard
{
	private AuditScheduledTaskPage _auditPanel;

	public AuditScheduledTaskWizard()
	{
		setWindowTitle("New Audit Task");
	}

	public void addPages()
	{
		_auditPanel = new AuditScheduledTaskPage();
		// Added before super.addPages, so the audit page is the wizard's first page.
		addPage(_auditPanel);

		super.addPages();
	}

	public void createPageControls(Composite pageContainer)
	{
		// The base pages must build their controls first, because the audit page's widgets exist
		// only after this call.
		super.createPageControls(pageContainer);

		// A non-null original task means an existing task is being edited, and the cast expects it
		// to be an AuditScheduledTask.
		AuditScheduledTask task = (AuditScheduledTask) getOriginalTask();

		if (task != null)
		{
			_auditPanel.selectAuditRuleSet(task.getAuditRuleSetName());

			_auditPanel.setWorkingSet(task.getWorkingSet());
			_auditPanel.setResultFile(task.getResultFile());
			_auditPanel.setWriterDescriptor(task.getWriterDescriptor());
			_auditPanel.setOrganizer(task.getOrganizer());
			_auditPanel.setOpenView(task.getOpenView());
		}
		else
		{
			// For a new task, any initial selection is turned into resources to preselect.
			IStructuredSelection selection = getInitialSelection();
			if (selection != null)
				_auditPanel.selectResources(WorkingSetUtils.resourcesIn(selection.toArray()));
		}
	}

	public String getDefaultTaskName()
	{
		String auditRuleSetName = _auditPanel.getAuditRuleSetName();

		if (auditRuleSetName == null)
			return "Audit Code";

		// With a rule set named Core, the result is "Audit Code: Core".
		return new StringBuffer("Audit Code: ").append(auditRuleSetName).toString();
	}

	public IScheduledTask createTask()
	{
		return new AuditScheduledTask(
			_auditPanel.getAuditRuleSetName(),
			_auditPanel.getWorkingSet(),
			_auditPanel.getResultFile(),
			_auditPanel.getWriterDescriptor(),
			_auditPanel.getOrganizer(),
			_auditPanel.getOpenView());
	}
}
