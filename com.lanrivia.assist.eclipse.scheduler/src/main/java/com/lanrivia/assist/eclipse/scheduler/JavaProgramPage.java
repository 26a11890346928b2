/*
 * Builds the wizard page where a user picks a workspace Java project, names a type in it to run
 * and chooses debug mode. The project combo is filled once with the workspace's Java projects
 * sorted by name, but it also accepts typed names. The Browse button opens a class browser and
 * writes back both the project and the type. Each change to the project or type runs
 * updatePageComplete. It checks in turn that the project exists, has the Java nature and contains
 * the named type, and stops at the first failure with an error message.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for defining the 
 * details of a java program
 * 
 */
public class JavaProgramPage extends ScheduledTaskWizardPage
{
	public static final String PAGE_NAME = "JavaProgramPage";
	
	public static final String TITLE = "Define a java application to be run";

	/**
	 * Filled in createSchedulerPageControls from the sorted Java project list, in the same order
	 * as the combo entries.
	 */
	private ArrayList _javaProjects;

	private Combo _projectNameField;
	
	private Text _typeNameField;

	private Button _browseButton;

	private Button _debugCheckbox;


	/**
     * A java program wizard page.
     */
    public JavaProgramPage()
	{
    	super(PAGE_NAME, TITLE, Images.JAVA_PROG_BANNER);
    }


	/**
     * Creates this scheduler page's control.
     */
    protected void createSchedulerPageControls(Composite parent)
	{
    	Composite mainPanel = new Composite(parent, SWT.NONE);
    	
    	GridLayout mainLayout = new GridLayout();
    	mainLayout.numColumns = 2;
    	mainPanel.setLayout(mainLayout);
    	
    	Label label = new Label(mainPanel, SWT.NONE);
    	label.setText("This task will run a java class in the workspace at a specified time.");
    	GridData data = new GridData();
    	data.heightHint = 25;
    	data.verticalAlignment = GridData.CENTER;
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);
    	
    	label = new Label(mainPanel, SWT.NONE);
    	label.setText("Java project containing the type to run:");
    	data = new GridData();
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);
    	
    	// The items added below are only choices; the user may still type any name, which is why
    	// validation checks that the project exists.
    	_projectNameField = new Combo(mainPanel, SWT.BORDER | SWT.SINGLE);
		
		// Add all the java projects in the workspace to the list
		_javaProjects = new ArrayList(JdtModelUtils.getJavaProjectsSortedByName());
		Iterator iter = _javaProjects.iterator();
		while (iter.hasNext()) {
			_projectNameField.add(((IJavaProject)iter.next()).getElementName());
		}
		
    	data = new GridData();
    	data.horizontalSpan = 2;
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 250;
		_projectNameField.setLayoutData(data);
		_projectNameField.addModifyListener(
			new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					updatePageComplete();
				}
			}
    	);

		label = new Label(mainPanel, SWT.NONE);
		label.setText("Java class in workspace with main(String[]) method to be run:");
    	data = new GridData();
    	data.horizontalSpan = 2;
    	label.setLayoutData(data);

		_typeNameField = new Text(mainPanel, SWT.BORDER);
    	data = new GridData();
    	data.horizontalSpan = 1;
    	data.horizontalAlignment = GridData.FILL;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 350;
    	_typeNameField.setLayoutData(data);
    	_typeNameField.addModifyListener(
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent e)
				{
    				updatePageComplete();
    			}
    		}
    	);
    	
		_browseButton = new Button(mainPanel, SWT.NONE);
		_browseButton.setText("Browse...");
    	data = new GridData();
    	data.horizontalSpan = 1;
    	data.horizontalAlignment = GridData.END;
    	data.grabExcessHorizontalSpace = true;
    	data.widthHint = 70;
    	_browseButton.setLayoutData(data);
		_browseButton.addSelectionListener(
    		new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// The current project name is passed to the browser; a null result means
						// nothing was chosen, so both fields keep their text.
						IType type = CodeProUI.openMainClassBrowser(getShell(), getProjectName());
						if (type != null) {
							IJavaProject project = type.getJavaProject();
							// Each setter fires a modify event and revalidates, so after the
							// project changes the old type name is checked briefly; the last pass
							// sees both new values.
							setProjectName(project.getElementName());
							setTypeName(type.getFullyQualifiedName());
							updatePageComplete();
						}
					}
	    		}
			);
		
		// Not part of validation, so its state never affects whether the page is complete.
		_debugCheckbox = new Button(mainPanel, SWT.CHECK);
		_debugCheckbox.setText("Run the java application in debug mode");
    	data = new GridData();
    	data.horizontalSpan = 2;
		_debugCheckbox.setLayoutData(data);

    	setControl(mainPanel);

    	// Finish stays disabled until an edit triggers the first validation.
    	setPageComplete(false);
		
    	String contextID = "com.lanrivia.assist.eclipse.scheduler_java_program_task_page_context";
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel, contextID);
    }

    
	/**
	 * Called whenever a field changes.  Validates the fields of the wizard page
	 * and determines whether or not the wizard page is complete.
	 */
	final void updatePageComplete()
	{
		// Checks run in order and stop at the first failure; for example an existing project
		// without the Java nature reports "Project is not a java project" without looking at the
		// type. This runs on every keystroke, so each one repeats the workspace and type lookups.
		String projName = getProjectName();
		if (projName.length() == 0) {
			setErrorMessage("Invalid project name");
			setPageComplete(false);
			return;
		}

		// getProject returns a handle whether or not the project exists, so exists() is what
		// decides.
		IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
		if (proj == null || !proj.exists()) {
			setErrorMessage("Unknown project");
			setPageComplete(false);
			return;
		}
		
		boolean isJavaProj;
		try {
			// hasNature throws for a project that is closed or missing; the failure is logged and
			// the project is treated as not Java.
			isJavaProj = proj.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			Logger.log("Failed to determine if project is java project: " + projName, e);
			isJavaProj = false;
		}
		if (!isJavaProj) {
			setErrorMessage("Project is not a java project");
			setPageComplete(false);
			return;
		}

		// Reached only for an existing project with the Java nature.
		IJavaProject javaProj = JavaCore.create(proj);

		String typeName = getTypeName();
		if (typeName.length() == 0) {
			setErrorMessage("Invalid type name");
			setPageComplete(false);
			return;
		}

		IType type;
		try {
			// findType takes a fully qualified name such as "com.example.Main"; a lookup failure
			// is logged and reported as an unknown type.
			type = javaProj.findType(typeName);
		} catch (JavaModelException e) {
			Logger.log("Failed to determine type named: " + typeName, e);
			type = null;
		}
		if (type == null) {
			setErrorMessage("Unknown type name");
			setPageComplete(false);
			return;
		}
		
		// Clears any message left by an earlier failed pass.
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
     * Name of the project containing the type to run
     */
    public String getProjectName()
	{
		// Returned as typed, without trimming, so surrounding spaces become part of the name that
		// is looked up.
		return _projectNameField.getText();
	}

	/**
     * Name of the project containing the type to run
     */
    public void setProjectName(String projectName)
	{
		_projectNameField.setText(projectName);
	}

	/**
     * Fully qualified name of the type to run
     */
    public String getTypeName()
	{
		return _typeNameField.getText();
	}

	/**
     * Fully qualified name of the type to run
     */
    public void setTypeName(String typeName)
	{
		_typeNameField.setText(typeName);
	}

	/**
     * Debug mode?
     */
    public boolean getDebug()
	{
		// Nothing on this page reacts to changes of this checkbox.
		return _debugCheckbox.getSelection();
	}

	/**
     * Debug mode?
     */
    public void setDebug(boolean debug)
	{
		_debugCheckbox.setSelection(debug);
	}

	/**
	 * Gives focus to the project name field.
	 */
	public void setFocus()
	{
    	_projectNameField.setFocus();
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Focus returns to the project combo each time visibility changes, whether the page is
		// shown or hidden.
		setFocus();
	}
}
