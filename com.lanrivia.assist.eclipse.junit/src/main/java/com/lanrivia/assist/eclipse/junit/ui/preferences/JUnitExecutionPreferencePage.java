/*
 * Preference page for how generated tests treat thrown exceptions: a three-way radio choice stored
 * as an integer code, plus two independent checkboxes for declared and undeclared exceptions.
 * createExeptionGroup reads the code from the TestGenerationPreferences default and checks the
 * matching radio button. performOk turns the radio selection back into a code, and performDefaults
 * resets the controls to the "only if declared" choice.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitExecutionPreferencePage
	extends PreferencePage implements IWorkbenchPreferencePage {

	private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

	/**
	 * The three radio buttons share one Group parent, so SWT keeps at most one of them selected as
	 * the user clicks.
	 */
	private Button generateForExceptionsNever;
    private Button generateForExceptionsWhenDeclared;
    private Button generateForExceptionsAlways;
    private Button assumeDeclaredExceptionsAreValid;
    private Button assumeUndeclaredExceptionsAreValid;

    public JUnitExecutionPreferencePage()
    {
        // Do Nothing
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}

    protected Control createContents(Composite parent) {

        // Create the composite.
        Composite contents = new Composite(parent, SWT.NULL);
        // The composite takes the parent's font first; Dialog.applyDialogFont later sets the
        // dialog font on the whole subtree.
        contents.setFont(parent.getFont());
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contents.setLayout(layout);

        // Create the groups.
        createExeptionGroup(contents);

        // Apply local font to entire page.
        Dialog.applyDialogFont(contents);

        HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_execution_preference_page_context");

        return contents;
    }

    protected void createExeptionGroup(Composite parent) {

        GridData data;

        // 0 = never, 1 = only when declared, 2 = always
        int method = preferences.getExceptionHandlingMethod();

        Group group = new Group(parent, SWT.NULL);
        group.setText("Exception Handling");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        group.setLayout(layout);

        Label label = new Label(group, SWT.NULL);
        label.setText("When an exception is thrown, generate a test method");
        label.setLayoutData(new GridData());

        generateForExceptionsNever = new Button(group, SWT.RADIO);
        generateForExceptionsNever.setText("&never");
        // Each radio is checked only when the stored code equals its value, so a code outside 0 to
        // 2 leaves all three unchecked.
        generateForExceptionsNever.setSelection(method == 0);
        data = new GridData();
        data.horizontalIndent = 20;
        generateForExceptionsNever.setLayoutData(data);

        generateForExceptionsWhenDeclared = new Button(group, SWT.RADIO);
        generateForExceptionsWhenDeclared.setText("only if the exception was &declared");
        generateForExceptionsWhenDeclared.setSelection(method == 1);
        data = new GridData();
        data.horizontalIndent = 20;
        generateForExceptionsWhenDeclared.setLayoutData(data);

        generateForExceptionsAlways = new Button(group, SWT.RADIO);
        generateForExceptionsAlways.setText("&always");
        generateForExceptionsAlways.setSelection(method == 2);
        data = new GridData();
        data.horizontalIndent = 20;
        generateForExceptionsAlways.setLayoutData(data);

        // The checkboxes use plain GridData with no indent, so they line up with the label rather
        // than under the radios, and the radio choice does not affect them.
        assumeDeclaredExceptionsAreValid = new Button(group, SWT.CHECK);
        assumeDeclaredExceptionsAreValid.setText("Assume that declared exceptions are valid");
        assumeDeclaredExceptionsAreValid.setSelection(preferences.getAssumeDeclaredExceptionsAreValid());
        data = new GridData();
        assumeDeclaredExceptionsAreValid.setLayoutData(data);

        assumeUndeclaredExceptionsAreValid = new Button(group, SWT.CHECK);
        assumeUndeclaredExceptionsAreValid.setText("Assume that undeclared exceptions are valid");
        assumeUndeclaredExceptionsAreValid.setSelection(preferences.getAssumeUndeclaredExceptionsAreValid());
        data = new GridData();
        assumeUndeclaredExceptionsAreValid.setLayoutData(data);
    }

    public boolean performOk()
    {
        int method;

        // Tested as never, then when declared, then fallback: any other state, including no radio
        // selected, is saved as 2. For example, a stored code of 5 shows no radio checked, and OK
        // without a click stores 2.
        if (generateForExceptionsNever.getSelection()) method = 0;
        else if (generateForExceptionsWhenDeclared.getSelection()) method = 1;
        else method = 2;

        preferences.setExceptionHandlingMethod(method);

        // The two assumptions are saved separately, so both, neither or either one alone may be
        // on.
        preferences.setAssumeDeclaredExceptionsAreValid(assumeDeclaredExceptionsAreValid.getSelection());
        preferences.setAssumeUndeclaredExceptionsAreValid(assumeUndeclaredExceptionsAreValid.getSelection());

        return true;
    }

    /**
     * Programmatic setSelection skips SWT's automatic radio grouping, so all three radios are set
     * explicitly to leave exactly one checked; this choice maps to code 1 once performOk runs.
     */
    public void performDefaults()
    {
        // Reset each of the settings to its default.
        super.performDefaults();

        generateForExceptionsNever.setSelection(false);
        generateForExceptionsWhenDeclared.setSelection(true);
        generateForExceptionsAlways.setSelection(false);

        assumeDeclaredExceptionsAreValid.setSelection(true);
        assumeUndeclaredExceptionsAreValid.setSelection(false);
    }
}
