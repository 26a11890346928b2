/*
 * Shows and edits the test-generation settings held in the shared TestGenerationPreferences
 * object. createContents builds three groups of controls, in this order: methods to generate, test
 * method count and test verification. Each group is filled from the stored settings when it is
 * built. Two check boxes turn their dependent controls on and off through selection listeners.
 * performOk copies every control's state back into the preferences. performDefaults only resets
 * the controls, so nothing is stored until OK. The widget fields are null until createContents has
 * run, and both perform methods depend on them.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * JUnit Methods preference page
 */
public class JUnitMethodsPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Shared settings object: it is read once while the controls are built and written only in
	 * performOk.
	 */
	private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

	private Text maximumMethodCount;
	/**
	 * These widget fields are assigned during createContents and are also read by the anonymous
	 * listeners below.
	 */
	Button markTestMethodsAsUnverified;
	Button useFailMethodToMarkTestMethods;
	Button useCommentToMarkTestMethods;
	private Button generateConstructor;
	private Button generateSetUpMethod;
	private Button generateTearDownMethod;
	Button generateMainMethod;
	Button supportCommandLineArguments;
	Label testRunnerPrefixLabel;
	Combo testRunnerStyle;
	Label testRunnerPostfixLabel;

	public void init(IWorkbench workbench) {}

	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);

		// The call order sets the top-to-bottom order of the groups on the page.
		createGenerateMethodsGroup(contents);
		createTestMethodCountGroup(contents);
		createVerificationGroup(contents);

		Dialog.applyDialogFont(contents);
		HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_methods_preference_page_context");
		return contents;
	}
	
	/**
	 * Lays out a three-column row of label, number field and label, with a full-width hint line
	 * beneath it.
	 */
	protected void createTestMethodCountGroup(Composite parent) {
		int maximumCount = preferences.getMaximumTestMethodCount();
		
		Group group = new Group(parent, SWT.NONE);
		group.setText("Test Method Count");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);

		Label label = new Label(group, SWT.NONE);
		label.setText("Generate at most ");
		label.setLayoutData(new GridData());
		
		maximumMethodCount = new Text(group, SWT.SINGLE | SWT.BORDER);
		maximumMethodCount.setText(Integer.toString(maximumCount));
		maximumMethodCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// event.text is the text being inserted and is empty for deletions, so deleting always
		// passes. Any insertion containing a non-digit is rejected whole, so pasting "12a" or
		// typing "-" changes nothing. The field can still be cleared to empty, and performOk
		// handles that case.
		maximumMethodCount.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				String newText = event.text;
				for (int i = 0; i < newText.length(); ++i) {
					if (!Character.isDigit(newText.charAt(i))) {
						event.doit = false;
						return;
					}
				}
			}
		});
		label = new Label(group, SWT.NONE);
		label.setText(" test methods for each target method.");
		label.setLayoutData(new GridData());

		// The hint spans all three columns, so it sits on its own line below the input row.
		label = new Label(group, SWT.NONE);
		label.setText("(Setting this field to \"0\" will allow any number of methods.)");
		GridData data = new GridData();
		data.horizontalIndent = 40;
		data.horizontalSpan = 3;
		label.setLayoutData(data);
	}

	/**
	 * Builds the check boxes for optional generated methods, plus the main-method options that
	 * depend on the main-method check box.
	 */
	private void createGenerateMethodsGroup(Composite contents) {
		String style = preferences.getTestRunnerStyle();

		Group group = new Group(contents, SWT.NONE);
		group.setText("Generate Methods");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		generateConstructor = new Button(group, SWT.CHECK);
		generateConstructor.setText("Generate a &constructor (for backward compatibility)");
		generateConstructor.setSelection(preferences.getGenerateConstructor());
		generateSetUpMethod = new Button(group, SWT.CHECK);
		generateSetUpMethod.setText("Generate a &setUp method");
		generateSetUpMethod.setSelection(preferences.getGenerateSetUpMethod());
		generateTearDownMethod = new Button(group, SWT.CHECK);
		generateTearDownMethod.setText("Generate a &tearDown method");
		generateTearDownMethod.setSelection(preferences.getGenerateTearDownMethod());
		generateMainMethod = new Button(group, SWT.CHECK);
		generateMainMethod.setText("Generate a &main method");
		generateMainMethod.setSelection(preferences.getGenerateMainMethod());
		// Enables or disables the three dependent controls to match the main-method box; their own
		// selections are kept. The fields it uses are assigned later in this method, which works
		// because the listener only fires on a user click after creation has finished.
		generateMainMethod.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent s) {
				boolean selected = generateMainMethod.getSelection();
				supportCommandLineArguments.setEnabled(selected);
				testRunnerPrefixLabel.setEnabled(selected);
				testRunnerStyle.setEnabled(selected);
				testRunnerPostfixLabel.setEnabled(selected);
			}
		});
		supportCommandLineArguments = new Button(group, SWT.CHECK);
		supportCommandLineArguments.setText("Include support for specifying test names on the command line");
		supportCommandLineArguments.setSelection(preferences.getSupportCommandLineArguments());
		// The starting enabled state comes from the stored main-method setting, which is the same
		// value the check box was just given.
		supportCommandLineArguments.setEnabled(preferences.getGenerateMainMethod());
		GridData data = new GridData();
		data.horizontalIndent = 20;
		supportCommandLineArguments.setLayoutData(data);
		
		// The nested three-column composite puts "with a", the combo and "style test runner" on
		// one indented line.
		Composite labeledCombo = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		labeledCombo.setLayout(layout);

		data = new GridData();
		data.horizontalIndent = 20;
		labeledCombo.setLayoutData(data);
		
		testRunnerPrefixLabel = new Label(labeledCombo, SWT.NONE);
		testRunnerPrefixLabel.setText("with a ");
		testRunnerPrefixLabel.setEnabled(preferences.getGenerateMainMethod());
		testRunnerPrefixLabel.setLayoutData(new GridData());
		
		testRunnerStyle = new Combo(labeledCombo, SWT.DROP_DOWN | SWT.READ_ONLY);
		testRunnerStyle.add("Swing");
		testRunnerStyle.add("AWT");
		testRunnerStyle.add("Text");
		// Maps the stored style id to a combo index: "swingui" gives 0, "awtui" gives 1, and any
		// other value, including "textui", gives 2. The item order must match the array in
		// performOk.
		testRunnerStyle.select(style.equals("swingui") ? 0 : style.equals("awtui") ? 1 : 2);
		testRunnerStyle.setEnabled(preferences.getGenerateMainMethod());
		testRunnerStyle.setLayoutData(new GridData());

		testRunnerPostfixLabel = new Label(labeledCombo, SWT.NONE);
		testRunnerPostfixLabel.setText(" style test runner");
		testRunnerPostfixLabel.setEnabled(preferences.getGenerateMainMethod());
		testRunnerPostfixLabel.setLayoutData(new GridData());
	}

	/**
	 * Builds the mark-as-unverified check box and its two style radio buttons, which are enabled
	 * only while the box is checked.
	 */
	protected void createVerificationGroup(Composite parent) {
		boolean markMethods = preferences.getMarkTestMethodsAsUnverified();
		int markStyle = preferences.getMarkTestMethodsAsUnverifiedStyle();
		
		Group group = new Group(parent, SWT.NONE);
		group.setText("Test Verification");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());

		markTestMethodsAsUnverified = new Button(group, SWT.CHECK);
		markTestMethodsAsUnverified.setText("Mark new test methods as unverified");
		markTestMethodsAsUnverified.setSelection(markMethods);
		markTestMethodsAsUnverified.setLayoutData(new GridData());
		// Only toggles whether the radio buttons are enabled; whichever radio is chosen stays
		// chosen while disabled.
		markTestMethodsAsUnverified.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				boolean selected = markTestMethodsAsUnverified.getSelection();
				useFailMethodToMarkTestMethods.setEnabled(selected);
				useCommentToMarkTestMethods.setEnabled(selected);
			}
		});
		
		// mark style 1 = fail invocation, 0 = comment
		useFailMethodToMarkTestMethods = new Button(group, SWT.RADIO);
		useFailMethodToMarkTestMethods.setText("Use an invocation of the fail method");
		// If the stored style is neither 0 nor 1, neither radio starts selected, and performOk
		// would then store 0.
		useFailMethodToMarkTestMethods.setSelection(markStyle == 1);
		useFailMethodToMarkTestMethods.setEnabled(markMethods);
		GridData data = new GridData();
		data.horizontalIndent = 20;
		useFailMethodToMarkTestMethods.setLayoutData(data);
		
		useCommentToMarkTestMethods = new Button(group, SWT.RADIO);
		useCommentToMarkTestMethods.setText("Use a comment");
		useCommentToMarkTestMethods.setSelection(markStyle == 0);
		useCommentToMarkTestMethods.setEnabled(markMethods);
		data = new GridData();
		data.horizontalIndent = 20;
		useCommentToMarkTestMethods.setLayoutData(data);
	}
	
	/**
	 * Writes every control back to the preferences and returns true so the page accepts OK.
	 */
	public boolean performOk() {
		int markStyle;
		// The comment radio being chosen, or no radio being chosen, both give style 0.
		if (useFailMethodToMarkTestMethods.getSelection()) {
			markStyle = 1;
		} else {
			markStyle = 0;
		}
		
		// An empty field keeps the stored count. Otherwise the digit-only text is parsed, so "045"
		// is stored as 45 and "0" means no limit.
		preferences.setMaximumTestMethodCount(maximumMethodCount.getText().length() == 0
			? preferences.getMaximumTestMethodCount() : Integer.parseInt(maximumMethodCount.getText()));
		preferences.setMarkTestMethodsAsUnverified(markTestMethodsAsUnverified.getSelection());
		preferences.setMarkTestMethodsAsUnverifiedStyle(markStyle);

		// The read-only combo always has a selection made during creation, and the array order
		// matches the items, so index 2 gives "textui".
		int index = testRunnerStyle.getSelectionIndex();
		String style = new String[] { "swingui", "awtui", "textui" }[index];

		preferences.setGenerateConstructor(generateConstructor.getSelection());
		preferences.setGenerateSetUpMethod(generateSetUpMethod.getSelection());
		preferences.setGenerateTearDownMethod(generateTearDownMethod.getSelection());
		preferences.setGenerateMainMethod(generateMainMethod.getSelection());
		preferences.setSupportCommandLineArguments(supportCommandLineArguments.getSelection());
		preferences.setTestRunnerStyle(style);
		
		return true;
	}

	/**
	 * Resets only the widgets to fixed defaults: count 30, mark as unverified with fail, setUp,
	 * tearDown and main with command-line support, and the Text runner. The values are saved only
	 * if OK follows.
	 */
	public void performDefaults() {
		maximumMethodCount.setText("30");

		markTestMethodsAsUnverified.setSelection(true);
		// Because the mark check box is set to true, both radios are enabled again. Fail is chosen
		// and comment is cleared by hand.
		useFailMethodToMarkTestMethods.setSelection(true);
		useFailMethodToMarkTestMethods.setEnabled(true);
		useCommentToMarkTestMethods.setSelection(false);
		useCommentToMarkTestMethods.setEnabled(true);

		generateConstructor.setSelection(false);
		generateSetUpMethod.setSelection(true);
		generateTearDownMethod.setSelection(true);
		generateMainMethod.setSelection(true);
		supportCommandLineArguments.setSelection(true);
		supportCommandLineArguments.setEnabled(true);

		// The main-method box is set to true, so its dependent controls are enabled directly here,
		// since setSelection does not run the selection listener.
		testRunnerPrefixLabel.setEnabled(true);
		testRunnerStyle.setEnabled(true);
		testRunnerStyle.select(2);
		testRunnerPostfixLabel.setEnabled(true);
	}
}
