/*
 * Supplies the wizard for metric tasks and moves them to and from XML: saveTask nests the task's
 * own Metrics element under the given element, and restoreTask rebuilds the task from that same
 * child.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.IScheduledTaskWizard;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskFactory;
import com.lanrivia.jlib.xml.XMLElement;

/**
 *  The{@link MetricScheduledTaskFactory} restores tasks that compute metrics.
 */
public class MetricScheduledTaskFactory extends ScheduledTaskFactory
{
	public IScheduledTaskWizard createWizard()
	{
		return new MetricScheduledTaskWizard();
	}

	public void saveTask(XMLElement element, IScheduledTask task)
	{
		// The cast throws ClassCastException for any task that is not a MetricScheduledTask.
		element.addChild(((MetricScheduledTask) task).toXML());
	}

	public IScheduledTask restoreTask(XMLElement element)
	{
		return new MetricScheduledTask(element.getChildNamed(MetricScheduledTask.METRICS_TAG));
	}
}
