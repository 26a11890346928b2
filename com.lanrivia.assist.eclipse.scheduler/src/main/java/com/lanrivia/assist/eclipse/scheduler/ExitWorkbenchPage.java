/*
 * Wizard page for an exit-workbench task, built on a two-column grid where every control spans
 * both columns. It shows an intro line, four radio buttons for what to do with unsaved resources,
 * and a checkbox for running shutdown tasks first. Each radio is registered with a ButtonManager
 * under its UnsavedResourceOption, so the selection is read and set as an option rather than as a
 * button. Save is preselected and the checkbox starts clear; ExitWorkbenchTaskWizard later
 * overwrites both from a task being edited and reads them back to build the new task.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.IScheduleHelpContexts;
import com.lanrivia.assist.eclipse.core.ui.util.ButtonManager;
import com.lanrivia.assist.eclipse.scheduler.ExitWorkbenchTask.UnsavedResourceOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class ExitWorkbenchPage extends ScheduledTaskWizardPage
{
	/**
	 * Each control uses horizontalSpan = GridColumns, so each gets a row of its own.
	 */
	protected static final int GridColumns = 2;
	/**
	 * Pixel indent that nests the radio buttons under their heading label.
	 */
	protected static final int Indent = 20;
	
	private ButtonManager _unsavedResourceButtonManager = new ButtonManager();
	private Button _runShutdownTasksButton;
	
	public ExitWorkbenchPage()
	{
		super("ExitWorkbench", "Exit the Workbench", Images.EXIT_BANNER);
	}


	protected void createSchedulerPageControls(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NULL);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = GridColumns;
		mainPanel.setLayout(mainLayout);
		
		createPageContents(mainPanel);

		setControl(mainPanel);
	}

	protected void createPageContents(Composite parent)
	{
		createPageLabel(parent);
		// The calls run in display order. The checkbox field stays null until
		// createRunShutdownTasksSection runs, so its accessors work only afterwards.
		createUnsavedResourceOptionSection(parent);
		createRunShutdownTasksSection(parent);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, IScheduleHelpContexts.SCHEDULER_EXIT_WORKBENCH_TASK_PAGE);
	}

	protected void createPageLabel(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText("This task will cause the workbench to exit at a specified time.");
		GridData data = new GridData();
		data.heightHint = 25;
		data.verticalAlignment = GridData.CENTER;
		data.horizontalSpan = GridColumns;
		label.setLayoutData(data);
	}

	protected void createRunShutdownTasksSection(Composite parent)
	{
		Button button = new Button(parent, SWT.CHECK);
		button.setText("Run tasks scheduled for shutdown before exiting?");
		GridData data = new GridData();
		data.horizontalSpan = GridColumns;
		button.setLayoutData(data);
		button.setSelection(false);
		
		_runShutdownTasksButton = button;
	}
	

	protected void createUnsavedResourceOptionSection(Composite parent)
	{
		{
			Label label = new Label(parent, SWT.NONE);
			label.setText("If there are resources that have not been saved");
			GridData data = new GridData();
			data.horizontalSpan = GridColumns;
			label.setLayoutData(data);
		}
		
		createUnsavedResourceOptionRadioButtons(parent);
	
		// Default for a new task; the wizard replaces it when it edits an existing one.
		setSelectedUnsavedResourceOption(UnsavedResourceOption.Save);
	}
	
	
	protected void createUnsavedResourceOptionRadioButtons(Composite parent)
	{
		createUnsavedResourceOptionRadioButton(parent, "Save them, then exit", UnsavedResourceOption.Save);
		createUnsavedResourceOptionRadioButton(parent, "Discard them, then exit", UnsavedResourceOption.Discard);
		createUnsavedResourceOptionRadioButton(parent, "Prompt for action", UnsavedResourceOption.Prompt);
		createUnsavedResourceOptionRadioButton(parent, "Do not exit", UnsavedResourceOption.Cancel);
	}

	protected void createUnsavedResourceOptionRadioButton(Composite parent, String label, UnsavedResourceOption option)
	{
		// The button is registered under option, and its label is set on the value that register
		// returns.
		_unsavedResourceButtonManager.register(createRadioButton(parent), option).setText(label);
	}
	
	protected Button createRadioButton(Composite parent)
	{
		Button button = new Button(parent, SWT.RADIO );
		GridData data = new GridData();
		data.horizontalSpan = GridColumns;
		data.horizontalIndent = Indent;
		button.setLayoutData(data);
		return button;
	}
	
	public void shouldRunShutdownTasks(boolean run)
	{
		_runShutdownTasksButton.setSelection(run);
	}
	
	public boolean shouldRunShutdownTasks()
	{
		return _runShutdownTasksButton.getSelection();
	}
	
	public UnsavedResourceOption getSelectedUnsavedResourceOption()
	{
		// The cast holds because every value registered on this manager is an
		// UnsavedResourceOption.
		return (UnsavedResourceOption) _unsavedResourceButtonManager.getSelection();
	}
	
	public void setSelectedUnsavedResourceOption(UnsavedResourceOption option)
	{
		_unsavedResourceButtonManager.setSelection(option);
	}
}
