/*
 * Creates or edits a scheduled metrics task with one metrics page, added ahead of the base
 * wizard's pages. Once the controls exist, the page is filled from the task being edited, or else
 * from the resources in the initial selection, and createTask reads the page back into a new
 * MetricScheduledTask.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizard;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for creating or editing a scheduled metrics task.
 */
public class MetricScheduledTaskWizard extends ScheduledTaskWizard 
{
	private MetricScheduledTaskPage _metricsPanel;

	/**
	 * Construct the wizard.
	 */
	public MetricScheduledTaskWizard()
	{
		setWindowTitle("New Metrics Task");  
	}

	/**
	 * Add the editing pages for the task.
	 */
	public void addPages()
	{
		_metricsPanel = new MetricScheduledTaskPage();
		addPage(_metricsPanel);
		super.addPages();
	}

	public void createPageControls(Composite pageContainer)
	{
		// The page's operation panel is built during this base call, so the page setters below
		// must run after it.
		super.createPageControls(pageContainer);
		
		MetricScheduledTask currentTask = (MetricScheduledTask) getOriginalTask();
		if (currentTask != null) {
			_metricsPanel.setSelectedMetricSet(currentTask.getMetricSetName());
			// The panel re-runs its completion check here, because programmatic selection changes
			// raise no selection event.
			_metricsPanel.setWorkingSet(currentTask.getWorkingSet());
			_metricsPanel.setResultFile(currentTask.getResultFile());
			_metricsPanel.setWriterDescriptor(currentTask.getWriterDescriptor());
			_metricsPanel.setOpenView(currentTask.getOpenView());
		}
		else {
			IStructuredSelection selection = getInitialSelection();
			if (selection != null)
				_metricsPanel.selectResources(WorkingSetUtils.resourcesIn(selection.toArray()));
		}
	}

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizard#getDefaultTaskName()
	 */
	public String getDefaultTaskName()
	{
		return "Compute Metrics";  
	}

	/**
	 * Construct the task from the editors.
	 */
	public IScheduledTask createTask()
	{
		// A null result file means results are not saved, but the writer descriptor from the
		// format combo is still passed.
		return new MetricScheduledTask(
			_metricsPanel.getMetricSetName(), 
			_metricsPanel.getWorkingSet(),
			_metricsPanel.getResultFile(),
			_metricsPanel.getWriterDescriptor(),
			_metricsPanel.getOpenView());
	}
}
