/*
 * Wizard page that collects a task's name, its description, and whether the task appears in the
 * Task menu. createSchedulerPageControls builds all the widgets, so the getters and setters only
 * work after it has run. Each of them reads or writes the Text and Button fields built there. Any
 * change to the name field sets a flag that the wizard can query.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProCoreUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class TaskDescriptionPage extends ScheduledTaskWizardPage {

  public static final String PAGE_NAME = "TaskDescriptionPage";

  /** Message to display on the top of this page */
  public static final String TITLE = "Enter the task name and description";

  public TaskDescriptionPage() {
    // Passes the page name, the title shown at the top of the page and the wizard banner image to
    // the superclass.
    super(PAGE_NAME, TITLE, CodeProCoreUIPlugin.getBannerImageDescriptor("config_wiz.gif"));
  }

  // Implement ScheduledTaskWizardPage
  //

  public void createSchedulerPageControls(Composite parent) {
    Composite mainPanel = new Composite(parent, SWT.NULL);
    GridLayout mainLayout = new GridLayout();
    mainPanel.setLayout(mainLayout);
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    // The panel grabs the excess horizontal space so that the name and description fields below
    // stretch to the page width.
    mainPanel.setLayoutData(data);

    // create the things for the name, description, and menu
    createNameFields(mainPanel);
    // The single-column GridLayout stacks these in call order: name fields on top, then the
    // separator, then the menu checkbox.
    createSeparator(mainPanel);
    createTaskMenuFields(mainPanel);

    // Registers the panel as this page's control and attaches the page's help context to it.
    setControl(mainPanel);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel, "com.lanrivia.assist.eclipse.scheduler_description_page_context");
  }

  public void createNameFields(Composite parent) {
    // Create the name/description display controls
    Composite mainPanel = new Composite(parent, SWT.NULL);
    GridLayout mainLayout = new GridLayout();
    // Each row holds a label in the first column and its input field in the second.
    mainLayout.numColumns = 2;
    mainPanel.setLayout(mainLayout);
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    mainPanel.setLayoutData(data);

    Label label = new Label(mainPanel, SWT.NULL);
    label.setText("Name:");
    data = new GridData();
    label.setLayoutData(data);

    _nameField = new Text(mainPanel, SWT.BORDER | SWT.SINGLE);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    _nameField.setLayoutData(data);
    _nameField.addModifyListener(new ModifyListener() {

      public void modifyText(ModifyEvent event) {
        // SWT also sends a modify event when setText is called, so setTaskName sets this flag as
        // well as user typing.
        _isNameModified = true;
      }
    });

    label = new Label(mainPanel, SWT.NULL);
    label.setText("Description:");
    data = new GridData();
    // Keeps the label level with the first line of the multi-line field instead of vertically
    // centred beside it.
    data.verticalAlignment = GridData.BEGINNING;
    label.setLayoutData(data);

    _descriptionField = new Text(mainPanel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.FILL;
    // Asks for a field 150 pixels tall so that several lines of description are visible.
    data.heightHint = 150;
    _descriptionField.setLayoutData(data);
  }

  public void createTaskMenuFields(Composite parent) {
    Composite mainPanel = new Composite(parent, SWT.NULL);
    GridLayout mainLayout = new GridLayout();
    mainPanel.setLayout(mainLayout);

    Label label = new Label(mainPanel, SWT.NULL);
    label.setText("Task menu");
    GridData data = new GridData();
    label.setLayoutData(data);

    _showInTaskMenuCheckbox = new Button(mainPanel, SWT.CHECK);
    _showInTaskMenuCheckbox.setText("Show task in Task menu");

    data = new GridData();
    // Indents the checkbox 20 pixels so it sits under the "Task menu" heading.
    data.horizontalIndent = 20;
    _showInTaskMenuCheckbox.setLayoutData(data);
  }

  private void createSeparator(Composite mainPanel) {
    // creates a horizontal separator bar
    Label label = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    // The 250 pixel hint gives the separator a preferred width, and FILL lets it stretch beyond
    // that.
    data.widthHint = 250;
    label.setLayoutData(data);
  }

  public String getTaskName() {
    // Returns the live widget text, so the value reflects the user's current edits.
    return _nameField.getText();
  }

  public void setTaskName(String name) {
    _nameField.setText(name);
  }

  public boolean isNameModified() {
    return _isNameModified;
  }

  public String getTaskDescription() {
    return _descriptionField.getText();
  }

  public void setTaskDescription(String description) {
    _descriptionField.setText(description);
  }

  public boolean getShowTaskInTaskMenu() {
    return _showInTaskMenuCheckbox.getSelection();
  }

  public void setShowTaskInTaskMenu(boolean show) {
    _showInTaskMenuCheckbox.setSelection(show);
  }

  // Data members
  //
  private Text _nameField;

  /**
   * Multi-line, wrapping field with a vertical scroll bar that holds the task description.
   */
  private Text _descriptionField;

  /** Checkbox used to show whether a task should be shown in the Task menu */
  private Button _showInTaskMenuCheckbox;

  /** true only if the name of the task has been modified */
  private boolean _isNameModified = false;
}
