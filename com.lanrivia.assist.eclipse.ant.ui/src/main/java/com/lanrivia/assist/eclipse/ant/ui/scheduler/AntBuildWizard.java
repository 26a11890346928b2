/*
 * Builds or edits an AntBuildTask through a selection page added ahead of the scheduler's own
 * pages. When editing, the original task's values are pushed into that page after its controls
 * exist, and createTask reads them back out.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizard;

import org.eclipse.swt.widgets.Composite;

public class AntBuildWizard extends ScheduledTaskWizard
{
	private AntSelectTasksPage _selectionPage = null;

	public AntBuildWizard()
	{
		setWindowTitle("New Ant Task");
	}

	public void addPages()
	{
		_selectionPage = new AntSelectTasksPage();
		addPage(_selectionPage);
		
		// The selection page is added before super.addPages runs, so it precedes any pages added
		// there.
		super.addPages();
	}

	public void createPageControls(Composite pageContainer)
	{
		// Controls are created first so the page's widgets exist before the original task's values
		// are written into them.
		super.createPageControls(pageContainer);
		AntBuildTask task = (AntBuildTask)getOriginalTask();
		if( task != null )
		{
			_selectionPage.setSelectedProject(task.getProjectName());
			_selectionPage.setInitialTargetSelections(task.getTargets());
			_selectionPage.setInitialArguments(task.getArguments());
			_selectionPage.setDisplayLog(task.getShouldLogMessages());
			_selectionPage.setLogFile(task.getLogFile());
		}
	}

	public IScheduledTask createTask()
	{
		return new AntBuildTask(_selectionPage.getSelectedProject(),
					_selectionPage.getSelectedTargets(),
					_selectionPage.getAntFile(),
					_selectionPage.getArguments(),
					_selectionPage.shouldLogMessages(),
					_selectionPage.getLogFile());
	}

	public String getDefaultTaskName()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Run Ant Build: ");
		// The page is null until addPages runs, and in that case only the prefix is returned.
		if (null != _selectionPage)
		{
			buf.append(_selectionPage.getSelectedProject());
		}
		return buf.toString();
	}

}
