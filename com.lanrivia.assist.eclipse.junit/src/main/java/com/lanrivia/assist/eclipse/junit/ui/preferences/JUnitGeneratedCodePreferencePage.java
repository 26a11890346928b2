/*
 * Edits four name templates that decide the project, source folder, package and test class used
 * for generated JUnit tests. The text fields are loaded from the preferences object when the
 * contents are built and written back in performOk. performDefaults puts placeholder templates
 * back into the fields without saving them.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.Dialog;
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

public class JUnitGeneratedCodePreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage
{
	/**
	 * Obtained once per page instance and used for both loading and saving the templates.
	 */
	private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

	private Text projectTemplate;
	private Text sourceFolderTemplate;
	private Text packageTemplate;
	private Text testCaseTemplate;

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);

		Group group = new Group(contents, SWT.NONE);
		group.setText("Location of JUnit Tests");
		// Two columns pair each label with the text field created right after it, so widgets must
		// be created in label then field order to stay on the same row.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label.setText("Project:");
		// An empty GridData keeps the label at its natural width while the text in the second
		// column takes the remaining space.
		label.setLayoutData(new GridData());
		projectTemplate = new Text(group, SWT.SINGLE | SWT.BORDER);
		projectTemplate.setText(preferences.getTestCodeProjectNameTemplate());
		projectTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(group, SWT.NONE);
		label.setText("Source Folder:");
		label.setLayoutData(new GridData());
		sourceFolderTemplate = new Text(group, SWT.SINGLE | SWT.BORDER);
		sourceFolderTemplate.setText(preferences.getTestCodeSourceFolderNameTemplate());
		sourceFolderTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		label = new Label(group, SWT.NONE);
		label.setText("Package:");
		label.setLayoutData(new GridData());
		packageTemplate = new Text(group, SWT.SINGLE | SWT.BORDER);
		packageTemplate.setText(preferences.getTestCodePackageNameTemplate());
		packageTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		label = new Label(group, SWT.NONE);
		label.setText("Test Case:");
		label.setLayoutData(new GridData());
		
		testCaseTemplate = new Text(group, SWT.SINGLE | SWT.BORDER);
		testCaseTemplate.setText(preferences.getTestCodeTestClassNameTemplate());
		testCaseTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Dialog.applyDialogFont(contents);

		HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_location_preference_page_context");
		
		return contents;
	}
	
	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		// The texts are stored exactly as typed, with no checks, so an empty field is saved as an
		// empty template; returning true lets the dialog close in every case.
		preferences.setTestCodeProjectNameTemplate(projectTemplate.getText());
		preferences.setTestCodeSourceFolderNameTemplate(sourceFolderTemplate.getText());
		preferences.setTestCodePackageNameTemplate(packageTemplate.getText());
		preferences.setTestCodeTestClassNameTemplate(testCaseTemplate.getText());
		return true;
	}
	
	/*
	 * @see PreferencePage#performDefaults()
	 */
	public void performDefaults() {
		// Only the fields change here; the preferences keep their old values until performOk runs.
		// Unlike the fixtures page this page has no validation, so there is no error state to
		// reset.
		projectTemplate.setText("${project_name}Test");
		sourceFolderTemplate.setText("${source_folder}");
		packageTemplate.setText("${package_name}");
		testCaseTemplate.setText("${class_name}Test");
	}
}
