/*
 * Base wizard page for Ant-style tasks, laid out as subclass selection fields, an arguments field
 * and the log options. For logging the user either ticks console output or types or browses to a
 * log file; the file controls are enabled only while the console box is clear. Setters called
 * before the controls exist only store initial values, which creation then applies; after creation
 * they write to the widgets directly. The getters read widgets, so they work only after
 * createSchedulerPageControls has run.
 */
package com.lanrivia.assist.eclipse.scheduler;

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

public abstract class AbstractAntSelectionPage extends ScheduledTaskWizardPage
{
	/**
	 * The initial* fields keep values set before the controls exist; the create methods copy them
	 * into the widgets.
	 */
	private String initialArguments;
	/**
	 * Defaults to console logging, so on a fresh page the log file field and the Browse button
	 * start disabled.
	 */
	private boolean initialDisplayLog = true;
	private String initialLogFile;
	
	private Text argumentsField;
	Text logFileField;
	private Button logFileBrowse;
	private Button showLog;

	protected AbstractAntSelectionPage(String pageName)
	{
		super(pageName);
	}

	protected AbstractAntSelectionPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}
	


	/**
	 * The build order fixes the top-to-bottom layout: subclass selection fields, then arguments,
	 * then log options.
	 */
	protected void createSchedulerPageControls(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		{
			GridData data = new GridData();
			data.verticalAlignment = SWT.FILL;
			data.horizontalAlignment = SWT.FILL;
			composite.setLayoutData(data);
		}
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		createSelectionFields(composite);
		createArgumentsField(composite);
		createLogFields(composite);
		setControl(composite);
	}

	abstract protected void createSelectionFields(Composite parent) ;
	
	protected void createArgumentsField(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		{
			GridData data = new GridData();
			data.verticalAlignment = SWT.FILL;
			data.horizontalAlignment = SWT.FILL;
			composite.setLayoutData(data);
		}
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText("Arguments:");
		{
			GridData data = new GridData();
			label.setLayoutData(data);
		}
		
		argumentsField = new Text(composite, SWT.BORDER);
		{
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			argumentsField.setLayoutData(data);
		}
		argumentsField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				IWizardContainer wizard = getWizard().getContainer();
				// The guard skips updateButtons while no page is current, for example when the
				// setText below fires this listener during creation.
				if (wizard.getCurrentPage() != null)
					wizard.updateButtons();
			}
		});
		if (initialArguments != null) argumentsField.setText(initialArguments);
		argumentsField.setFocus();
	}
	

	public String getArguments()
	{
		return argumentsField.getText();
	}

	public void setInitialArguments(String value)
	{
		// Text.setText rejects null, so a null value is shown as empty. The stored null is then
		// skipped at creation by the check in createArgumentsField.
		if (argumentsField != null) argumentsField.setText((value == null) ? "" : value);
		initialArguments = value;
	}
	
	protected void createLogFields(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		{
			GridData data = new GridData();
			data.verticalAlignment = SWT.FILL;
			data.horizontalAlignment = SWT.FILL;
			composite.setLayoutData(data);
		}
		GridLayout layout = new GridLayout();
		// Three columns: the separator, checkbox and label span all three, the file field takes
		// two, and Browse takes the last.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		Label logSeparator = new Label(composite, SWT.SEPARATOR|SWT.HORIZONTAL);
		{
			GridData data = new GridData();
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
			data.horizontalSpan = 3;
			logSeparator.setLayoutData(data);
		}
		
		showLog = new Button(composite, SWT.CHECK);
		showLog.setText("Show Log In Console");
		showLog.setSelection(initialDisplayLog);
		{
			GridData data = new GridData();
			data.horizontalSpan = 3;
			showLog.setLayoutData(data);
		}
		showLog.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The console option and the file option exclude each other, so the file controls
				// follow the inverse of the checkbox.
				logFileField.setEnabled(!showLog.getSelection());
				logFileBrowse.setEnabled(!showLog.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				logFileField.setEnabled(!showLog.getSelection());
				logFileBrowse.setEnabled(!showLog.getSelection());
			}
		});

		Label label = new Label(composite, SWT.NONE);
		label.setText("Send Log To File:");
		{
			GridData data = new GridData();
			data.horizontalSpan = 3;
			label.setLayoutData(data);
		}
		
		logFileField = new Text(composite, SWT.BORDER);
		{
			GridData data = new GridData();
			data.horizontalSpan = 2;
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
			data.widthHint = 350;
			logFileField.setLayoutData(data);
		}
		// The listener fires only on user clicks, so the starting enabled state is set here to
		// match the initial checkbox value.
		logFileField.setEnabled(!showLog.getSelection());
		if (initialLogFile != null) logFileField.setText(initialLogFile);
		
		logFileBrowse = new Button(composite, SWT.NONE);
		logFileBrowse.setText("Browse...");
		{
			GridData data = new GridData();
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
			data.widthHint = 70;
			logFileBrowse.setLayoutData(data);
		}
		logFileBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = getShell();
				FileDialog dialog = new FileDialog(shell);
				String path = dialog.open();
				// The dialog returns null when cancelled, and the field keeps its old text.
				if (path == null) return;
				logFileField.setText(path);
			}
		});
		logFileBrowse.setEnabled(!showLog.getSelection());
	}
	

	/**
	 * Programmatic setSelection sends no selection event, so the enabled state of the file
	 * controls is updated here by hand, just as the listener would.
	 */
	public void setDisplayLog(boolean value)
	{
		if (showLog != null) showLog.setSelection(value);
		initialDisplayLog = value;
		
		if (showLog != null)
		{
			showLog.setSelection(value);
			logFileField.setEnabled(!value);
			logFileBrowse.setEnabled(!value);
		}
	}
	
	public boolean shouldLogMessages()
	{
		// True means log to the console. Reading it requires the controls to exist.
		return showLog.getSelection();
	}

	public void setLogFile(String fileName)
	{
		if (logFileField != null) logFileField.setText(fileName);
		// Stored so that createLogFields can fill the field if the controls are built later.
		initialLogFile = fileName;
	}

	public String getLogFile()
	{
		return logFileField.getText();
	}
}
