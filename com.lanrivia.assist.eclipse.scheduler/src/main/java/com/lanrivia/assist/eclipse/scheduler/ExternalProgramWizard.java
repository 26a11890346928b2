package com.lanrivia.assist.eclipse.scheduler;

import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for editing an external program task
 * 
 */
public class ExternalProgramWizard extends ScheduledTaskWizard
{
	private ExternalProgramPage _externalProgramPage;


	/**
	 * The scheduler wizard used to setup an external program task
	 */
	public ExternalProgramWizard()
	{
		String text = "New External Program Task";
		setWindowTitle(text);	
	}
	

	public void addPages()
	{
		_externalProgramPage = new ExternalProgramPage();
		addPage(_externalProgramPage);

		// Adding this page before calling super puts it ahead of any pages the superclass adds.
		super.addPages();
	}
	
	
	public void createPageControls(Composite pageContainer)
	{
		// Page controls must exist before the fields can be filled, so super runs first.
		super.createPageControls(pageContainer);
		
		// A null original task means a new task is being defined, so the fields stay blank.
		ExternalProgramTask task = (ExternalProgramTask) getOriginalTask();
		if (task != null) {
			_externalProgramPage.setCommandLine(task.getCommandLine());
			_externalProgramPage.setWorkingDir(task.getWorkingDir());
		}
	}
	
	
	/**
	 * The default task name is built from the first token
	 * of the command line.
	 */
    public String getDefaultTaskName()
	{
    	// Takes the first whitespace-delimited token, e.g. "tool.exe -v x" gives "Run: tool.exe".
    	// An empty command line gives "Run: ".
    	StringTokenizer tokenizer = new StringTokenizer(getCommandLine());
    	String progName = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
    	return new StringBuffer().append("Run: ").append(progName).toString(); 
	}
	
	
	public IScheduledTask createTask()
	{
		return new ExternalProgramTask(getCommandLine(), getWorkingDir());
	}
	
	
	public String getCommandLine()
	{
		return _externalProgramPage.getCommandLine();
	}


	public String getWorkingDir()
	{
		return _externalProgramPage.getWorkingDir();
	}
}
