package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for an Ant scheduled task. Subclasses supply the selection fields, and this class
 * adds the arguments field and the log options.
 */
public abstract class AbstractAntSelectionPage extends ScheduledTaskWizardPage
{
	
	protected AbstractAntSelectionPage(String pageName)
	{
		super(pageName);
	}
	
	protected AbstractAntSelectionPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}
	
	protected void createSchedulerPageControls(Composite parent)
	{
		// Create page controls
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		// The layout has one column, so this call order fixes the vertical order: selection,
		// arguments, then log fields.
		createSelectionFields(composite);
		createArgumentsField(composite);
		createLogFields(composite);
		
		// Store the top control
		setControl(composite);
	}
	
	/**
	 * Creates the fields displayed on the first section of the Ant page.
	 */
	protected abstract void createSelectionFields(Composite parent);
	
	// Argument widgets
	private Text argumentsField;
	
	/**
	 * Creates the arguments fields on the Ant scheduler page.
	 */
	protected void createArgumentsField(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Arguments:");
		data = new GridData();
		label.setLayoutData(data);

		argumentsField = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		argumentsField.setLayoutData(data);
		// Each edit refreshes the wizard buttons so completion checks see the new text. The
		// refresh is skipped while no page is current.
		argumentsField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Refresh the wizard buttons if a page is currently shown
				IWizardContainer wizard = getWizard().getContainer();
				if (wizard.getCurrentPage() != null)
				{
					wizard.updateButtons();
				}
			}
		});
		
		// setInitialArguments may run before the controls exist; the held value is applied here.
		if (initialArguments != null)
		{
			argumentsField.setText(initialArguments);
		}
		
		argumentsField.setFocus();
	}
	
	/**
	 * Gets the text from the arguments text field widget.
	 * 
	 * @return The user supplied arguments.
	 */
	public String getArguments()
	{
		return argumentsField.getText();
	}
	
	/**
	 * Set the Arguments property if fields available
	 * 
	 * @param value New value for Arguments
	 */
	public void setInitialArguments(String value)
	{
		// Before the controls exist, only the held value changes. A null shows as empty text but
		// is kept as null.
		if (argumentsField != null)
			argumentsField.setText((value == null) ? "" : value);
			
		initialArguments = value;
	}
	
	// Widgets for the check box
	private Button showLog;

	// Widgets for log file selection
	Text logFileField;
	private Button logFileBrowse;
	
	// Initial value holders
	private String initialArguments;
	private boolean initialDisplayLog = true;
	
	protected void createLogFields(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		// Three columns: the file field spans two and the browse button takes one. The separator,
		// checkbox and label span all three.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		Label logSeparator = new Label(composite, SWT.SEPARATOR|SWT.HORIZONTAL);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 3;
		logSeparator.setLayoutData(data);

		// Create the check box						
		showLog = new Button(composite, SWT.CHECK);
		showLog.setText("Show Log In Console");
		// initialDisplayLog starts true, so by default the file field and browse button start
		// disabled.
		showLog.setSelection(initialDisplayLog);
		data = new GridData();
		data.horizontalSpan = 3;							
		showLog.setLayoutData(data);
		showLog.addSelectionListener( new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Logging to the console and logging to a file exclude each other. The file
				// controls are enabled only while the box is unchecked.
				logFileField.setEnabled(!showLog.getSelection());
				logFileBrowse.setEnabled(!showLog.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				logFileField.setEnabled(!showLog.getSelection());
				logFileBrowse.setEnabled(!showLog.getSelection());
			}
		});
		
		// Create the label for the file
		Label label = new Label(composite, SWT.NONE);
		label.setText("Send Log To File:");
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);

		// Create the file field
		logFileField = new Text(composite, SWT.BORDER);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 350;
		logFileField.setLayoutData(data);
		// This reads showLog, so the check box has to be created first.
		logFileField.setEnabled(!showLog.getSelection());

		// Create the browse button
		logFileBrowse = new Button(composite, SWT.NONE);
		logFileBrowse.setText("Browse...");
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 70;
		logFileBrowse.setLayoutData(data);
		logFileBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = getShell();
				FileDialog dialog = new FileDialog(shell);
				String path = dialog.open();
				// A null path means the dialog was cancelled, and the field keeps its text.
				if (path == null)
				{
					return;
				}
				logFileField.setText(path);
			}
		});
		logFileBrowse.setEnabled(!showLog.getSelection());

	}

	/**
	 * Sets the initial state of the Display Log checkbox.
	 * 
	 * @param value New value for the initial state.
	 */
	public void setDisplayLog(boolean value)
	{
		if (showLog != null)
		{
			showLog.setSelection(value);
			logFileField.setEnabled(!value);
			logFileBrowse.setEnabled(!value);
		}
		initialDisplayLog = value;
	}

	public boolean shouldLogMessages()
	{
		// Needs createLogFields to have run; showLog is null before that.
		return showLog.getSelection();
	}
	
	/**
	 * Sets the log file name.
	 * 
	 * @param file New value for the log file name.
	 */
	public void setLogFile(String file)
	{
		// Needs createLogFields to have run; logFileField is null before that.
		logFileField.setText(file);
	}

	public String getLogFile()
	{
		return logFileField.getText();
	}

}
