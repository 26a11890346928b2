/*
 * Lets the user turn package-level test suite creation on or off, set the suite class name, and
 * choose whether subpackage suites are included. createContents reads the current values from the
 * shared TestGenerationPreferences object. A selection listener on the create checkbox keeps the
 * dependent label, text field and subpackage checkbox enabled only while it is ticked. A verify
 * listener limits typed or pasted text in the name field to Java identifier characters. performOk
 * copies the three widget values back into the preferences, while performDefaults resets the
 * widgets without saving them.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Standard JFace preference page for setting user preferences related to package test suites.
 * 
 */
public class JUnitTestSuitePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private TestGenerationPreferences preferences;
    Button createTestSuites;
    Button includeSubpackageTestSuites;
    Label testSuiteClassNameLabel;
    Text testSuiteClassName;

    public JUnitTestSuitePreferencePage ()
    {
        preferences = TestGenerationPreferences.getDefault();
    }

	public Control createContents (Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contents.setLayout(layout);
        
        // Read once and used both for the checkbox and for the initial enabled state of the three
        // dependent controls, so that they start out consistent with it.
        boolean createSuites = preferences.getCreatePackageLevelTestSuites();
        
        createTestSuites = new Button(contents, SWT.CHECK);
        createTestSuites.setText("Create test suites in packages containing test cases");
        createTestSuites.setSelection(createSuites);
        createTestSuites.setLayoutData(new GridData());
        // The listener uses fields that are assigned further down in this method; it runs only on
        // selection events after createContents has returned, so they are set by then.
        createTestSuites.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected (SelectionEvent event)
                {
                    boolean selected = createTestSuites.getSelection();
                    includeSubpackageTestSuites.setEnabled(selected);
                    testSuiteClassNameLabel.setEnabled(selected);
                    testSuiteClassName.setEnabled(selected);
                }
            });
        
        Label separator = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Group group = new Group(contents, SWT.NONE);
        group.setText("Options");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout groupLayout = new GridLayout(2, false);
        group.setLayout(groupLayout);
        
        testSuiteClassNameLabel = new Label(group, SWT.NONE);
        testSuiteClassNameLabel.setText("Test suite class name:");
        testSuiteClassNameLabel.setEnabled(createSuites);
        
        testSuiteClassName = new Text(group, SWT.SINGLE | SWT.BORDER);
        // The stored name is set before the verify listener is attached, so it is displayed as
        // stored without passing through the character check.
        testSuiteClassName.setText(preferences.getTestSuiteClassName());
        testSuiteClassName.setEnabled(createSuites);
        testSuiteClassName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        testSuiteClassName.addVerifyListener (new VerifyListener()
            {
                // Rejects the whole insertion if any character falls outside the identifier-part
                // set. For example, pasting "Test All" is refused because of the space. Deletions
                // carry empty text and always pass, so the field can still end up empty, and
                // performOk saves that empty name as is.
                public void verifyText (VerifyEvent event)
                {
                    // Compare each character with the set of java identifier part chars
                    String content = event.text;
                    for (int i = 0; i < content.length(); i++)
                    {
                        char currentChar = content.charAt(i);
                        if (!Character.isJavaIdentifierPart(currentChar))
                        {
                            event.doit = false;
                            return;
                        }
                    }
                }
            });
        
        includeSubpackageTestSuites = new Button(group, SWT.CHECK);
        includeSubpackageTestSuites.setText("Include test suites for subpackages");
        includeSubpackageTestSuites.setSelection(preferences.getIncludeTestSuitesFromSubpackages());
        includeSubpackageTestSuites.setEnabled(createSuites);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        includeSubpackageTestSuites.setLayoutData(gridData);
        
        HelpUtilities.setHelp(
            parent,
            "com.lanrivia.assist.eclipse.junit_test_suites_preference_page_context");
        
        return contents;
	}

    /**
     * Saves the three widget values and returns true, so the dialog may close whatever the field
     * holds.
     */
    public boolean performOk ()
    {
        preferences.setCreatePackageLevelTestSuites(createTestSuites.getSelection());
        preferences.setIncludeTestSuitesFromSubpackages(includeSubpackageTestSuites.getSelection());
        preferences.setTestSuiteClassName(testSuiteClassName.getText());
        return true;
    }

    protected void performDefaults ()
    {
        super.performDefaults();
        createTestSuites.setSelection(true);
        includeSubpackageTestSuites.setSelection(true);
        // Setting the checkbox selection from code does not fire its selection listener, so the
        // dependent controls are enabled explicitly here.
        includeSubpackageTestSuites.setEnabled(true);
        testSuiteClassNameLabel.setEnabled(true);
        testSuiteClassName.setText("TestAll");
        testSuiteClassName.setEnabled(true);
    }

    public void init (IWorkbench workbench)
    {
    }
}
