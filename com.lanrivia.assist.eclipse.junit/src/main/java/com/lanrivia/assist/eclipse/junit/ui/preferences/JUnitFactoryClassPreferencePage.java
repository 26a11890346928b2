/*
 * Preference page for four name templates that together locate a generated factory class: project,
 * source folder, package and class name. createContents builds one group of labelled text fields
 * filled from the TestGenerationPreferences default, and performOk writes each field back.
 * performDefaults refills the fields with placeholder-based default templates. The fields are
 * handled only as whole strings, and nothing here expands the placeholders.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitFactoryClassPreferencePage 
  extends    PreferencePage
  implements IWorkbenchPreferencePage
{
  // Fields

  private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();
  
  /**
   * Assigned in createLocationGroup; performOk and performDefaults assume it has already run.
   */
  private Text projectTemplate;
  private Text sourceFolderTemplate;
  private Text packageTemplate;
  private Text factoryClassTemplate;

  /**
   * Constructor.
   */
  public JUnitFactoryClassPreferencePage()
  {
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench)
  {
    // Do Nothing
  }
  
  /**
   * Create the actual page.
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(Composite parent)
  {
    // Create the composite.
    Composite contents = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);

    // Add the group widgets.
    createLocationGroup(contents);

    // Set the help.
    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_factory_classes_preference_page_context");

    return contents;
  }
  
  /**
   * Create the Factory Class Location group.
   */
  public void createLocationGroup(Composite parent)
  {     
    Group group = new Group(parent, SWT.NULL);
    group.setText("Factory Class Location");
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    GridLayout layout = new GridLayout();
    // Two columns pair each label with its text field, and widgets fill the grid row by row, so
    // each label must be created just before its field or the pairs shift.
    layout.numColumns = 2;
    group.setLayout(layout);

    Label label = new Label(group, SWT.NULL);
    label.setText("Project:");
    label.setLayoutData(new GridData());

    // SWT.SINGLE keeps each template to one line; the field stretches to the group's width while
    // its label keeps its natural size.
    projectTemplate = new Text(group, SWT.BORDER | SWT.SINGLE);
    projectTemplate.setText(preferences.getFactoryClassProjectNameTemplate());
    projectTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    label = new Label(group, SWT.NULL);
    label.setText("Source Folder:");
    label.setLayoutData(new GridData());

    sourceFolderTemplate = new Text(group, SWT.BORDER | SWT.SINGLE);
    sourceFolderTemplate.setText(preferences.getFactoryClassSourceFolderNameTemplate());
    sourceFolderTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    label = new Label(group, SWT.NULL);
    label.setText("Package:");
    label.setLayoutData(new GridData());

    packageTemplate = new Text(group, SWT.BORDER | SWT.SINGLE);
    packageTemplate.setText(preferences.getFactoryClassPackageNameTemplate());
    packageTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    label = new Label(group, SWT.NULL);
    label.setText("Factory Class:");
    label.setLayoutData(new GridData());

    factoryClassTemplate = new Text(group, SWT.BORDER | SWT.SINGLE);
    factoryClassTemplate.setText(preferences.getFactoryClassNameTemplate());
    factoryClassTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }
    
  /**
   * Handle the properties that have changed when OK is pushed.
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  public boolean performOk()
  {
    // Each field's text goes to its setter as typed, an empty field included; the placeholders are
    // left for the code that uses the templates.
    preferences.setFactoryClassProjectNameTemplate(projectTemplate.getText());
    preferences.setFactoryClassSourceFolderNameTemplate(sourceFolderTemplate.getText());
    preferences.setFactoryClassPackageNameTemplate(packageTemplate.getText());
    preferences.setFactoryClassNameTemplate(factoryClassTemplate.getText());
    
    return true;
  }
  
  /**
   * Handle the preferences being reset.
   * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
   */
  protected void performDefaults()
  {
    // The fields are refilled here, but the stored preferences change only when performOk next
    // runs.
    super.performDefaults();
  
    // Each default is a placeholder; the project and class defaults add the literal suffixes Test
    // and Factory after it.
    projectTemplate.setText("${project_name}Test");
    sourceFolderTemplate.setText("${source_folder}");
    packageTemplate.setText("${package_name}");
    factoryClassTemplate.setText("${class_name}Factory");
  }
}
