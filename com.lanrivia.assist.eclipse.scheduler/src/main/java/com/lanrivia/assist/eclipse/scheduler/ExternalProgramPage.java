/*
 * Builds the wizard page where a user enters an external program's command line and an optional
 * working directory, either by typing or through file and directory browse dialogs. Every edit to
 * either field ends in updatePageComplete, whether it is typed, chosen in a dialog or set through
 * the setters. That method checks the two trimmed values and sets the error message and the page's
 * complete state. The page starts out incomplete, and the getters return the trimmed values that a
 * caller reads once the page is complete.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page used by <code>ExternalProgramWizard</code> for defining the 
 * details of an external program
 * 
 */
public class ExternalProgramPage extends ScheduledTaskWizardPage
{
	/**
	 * Serves only as the receiver for isValidPath in updatePageComplete; its own value plays no
	 * part in the check.
	 */
	private static final Path DEFAULT_PATH = new Path(".");

	public static final String PAGE_NAME = "ExternalProgramPage";
	
	public static final String TITLE = "Define an external program to be run";

	/**
	 * Holds the whole command line, program plus any arguments, as one string.
	 */
	Text _cmdLineField;
	
	Text _workingDirField;

	private Button _browseExeButton;

	private Button _browseDirButton;


	/**
     * An external program wizard page.
     */
    public ExternalProgramPage()
	{
    	// Passes the page name, title and banner image to the shared scheduler page base class.
    	super(PAGE_NAME, TITLE, Images.PROGRAM_BANNER);
    }


	/**
     * Creates this scheduler page's control.
     */
    protected void createSchedulerPageControls(Composite parent)
	{
    	Composite mainPanel = new Composite(parent, SWT.NONE);
    	
    	GridLayout mainLayout = new GridLayout();
    	// Two columns: each text field sits beside its Browse button, while every label spans both
    	// columns.
    	mainLayout.numColumns = 2;
    	mainPanel.setLayout(mainLayout);
    	
    	Label label = new Label(mainPanel, SWT.NONE);
    	label.setText("This task will run an external program at a specified time.");
    	GridData data = new GridData();
    	data.heightHint = 25;
    	data.verticalAlignment = GridData.CENTER;
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);
    	
    	label = new Label(mainPanel, SWT.NONE);
    	label.setText("External program to be run (may contain command line parameters):");
    	data = new GridData();
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);
    	
    	_cmdLineField = new Text(mainPanel, SWT.BORDER);
    	data = new GridData();
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 350;
    	_cmdLineField.setLayoutData(data);
    	// Revalidates on every keystroke; SWT also fires this event when setText is called, so the
    	// setters and the browse button trigger it too.
    	_cmdLineField.addModifyListener(
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent e)
				{
    				updatePageComplete();
    			}
    		}
    	);
    	
    	_browseExeButton = new Button(mainPanel, SWT.NONE);
    	_browseExeButton.setText("Browse...");
    	data = new GridData();
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 70;
    	_browseExeButton.setLayoutData(data);
    	_browseExeButton.addSelectionListener(
    		new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					Shell shell = getShell();
					FileDialog dialog = new FileDialog(shell);
			        String path = dialog.open();
			        // A null path means the user cancelled the dialog, so the field keeps its
			        // current text.
			        if (path == null) {
			            return;
			        }
			        // The chosen file replaces the whole field, so any parameters already typed
			        // are dropped.
			        _cmdLineField.setText(path);
			        updatePageComplete();
				}
    		}
		);
    	
    	label = new Label(mainPanel, SWT.NONE);
    	label.setText("The working directory during execution or blank for default:");
    	data = new GridData();
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);

    	_workingDirField = new Text(mainPanel, SWT.BORDER);
    	data = new GridData();
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 350;
    	_workingDirField.setLayoutData(data);
    	_workingDirField.addModifyListener(
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent e)
				{
    				updatePageComplete();
    			}
    		}
    	);
    	
    	_browseDirButton = new Button(mainPanel, SWT.NONE);
    	_browseDirButton.setText("Browse...");
    	data = new GridData();
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 70;
    	_browseDirButton.setLayoutData(data);
    	_browseDirButton.addSelectionListener(
    		new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					Shell shell = getShell();
					DirectoryDialog dialog = new DirectoryDialog(shell);
			        String path = dialog.open();
			        if (path == null) {
			            return;
			        }
			        _workingDirField.setText(path);
			        updatePageComplete();
				}
    		}
		);

    	setControl(mainPanel);
    	
    	// Finish stays disabled until the first validation pass, which runs once a field changes.
    	setPageComplete(false);
		
    	String contextID = "com.lanrivia.assist.eclipse.scheduler_external_program_task_page_context";
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel, contextID);
    }

    
	/**
	 * Called whenever a field changes.  Validates the fields of the wizard page
	 * and determines whether or not the wizard page is complete.
	 */
	protected void updatePageComplete()
	{
		String cmdLine = getCommandLine();
		// The command line is checked first, so when both fields are bad only the program message
		// shows.
		if (cmdLine.length() == 0) {
			setErrorMessage("Please locate an external program to be run");
			setPageComplete(false);
			return;
		}

		String workingDir = getWorkingDir();
		// A blank value means the default directory and skips the check, so "   " trims to "" and
		// passes; a non-blank value is rejected only if Path reports it invalid, and whether it
		// exists on disk is not checked.
		if (workingDir.length() > 0 && !DEFAULT_PATH.isValidPath(workingDir)) {
			setErrorMessage("Invalid working directory");
			setPageComplete(false);
			return;
		}
		
		// Clearing the message matters because an earlier failed pass may have left one showing.
		setErrorMessage(null);
		setPageComplete(true);
	}
    

	/**
     * Command line of the external program task
     */
    public String getCommandLine()
	{
		// Trimmed, so a field holding only spaces counts as empty; setCommandLine stores its
		// argument as given.
		return _cmdLineField.getText().trim();
	}

	/**
     * Command line of the external program task
     */
    public void setCommandLine(String cmdLine)
	{
		_cmdLineField.setText(cmdLine);
	}

	/**
     * Working directory of the external program task
     */
    public String getWorkingDir()
	{
		return _workingDirField.getText().trim();
	}

	/**
     * Working directory of the external program task
     */
    public void setWorkingDir(String workingDir)
	{
		_workingDirField.setText(workingDir);
	}

	/**
	 * Gives focus to the command line field.
	 */
	public void setFocus()
	{
    	_cmdLineField.setFocus();
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Focus returns to the command line field each time visibility changes, whether the page
		// is shown or hidden.
		setFocus();
	}
}
