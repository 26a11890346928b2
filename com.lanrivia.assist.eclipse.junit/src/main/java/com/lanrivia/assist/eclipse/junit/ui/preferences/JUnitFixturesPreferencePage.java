/*
 * Builds a preference page with one checkbox that turns fixture-field generation on or off, a
 * nested checkbox for accessors, and three radio buttons choosing where fixtures are initialized.
 * The widgets are filled from the preferences object when the contents are created, written back
 * to it only in performOk, and reset to hard-coded values in performDefaults. Every selection
 * change runs verify, which rejects the one combination where fixtures are initialized in an
 * accessor that is not generated, so the page stays invalid until the user changes it.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitFixturesPreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage
{
	/**
	 * Fetched once when the page object is constructed; reading in createGenerateFixturesGroup and
	 * writing in performOk both go through this reference.
	 */
	private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();
	
	/**
	 * Assigned in createGenerateFixturesGroup and read by the selection listeners, verify,
	 * performOk and performDefaults.
	 */
	Button generateTestFixture;
	Button generateTestFixtureAccessor;
	Label initializeTestFixtureLabel;
	Button initializeTestFixtureInInitializer;
	Button initializeTestFixtureInAccessor;
	Button initializeTestFixtureInSetUp;

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		// Zero margins let the group sit flush with the page's own margins instead of adding a
		// second inset.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);

		createGenerateFixturesGroup(contents);
		
		// Applied after the group is built so the dialog font reaches every child widget created
		// above.
		Dialog.applyDialogFont(contents);

		HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_fixtures_preference_page_context");

		// Checked once at creation so a stored invalid combination, for example fixtures on,
		// location 1 and accessors off, shows its error as soon as the page opens.
		verify();
		
		return contents;
	}
	
	private void createGenerateFixturesGroup(Composite contents) 
	{
		// The stored values seed both the selections and the enabled state of the nested widgets
		// below.
		boolean generateFixture = preferences.getGenerateTestFixtures();
		boolean generateAccessor = preferences.getGenerateAccessorForTestFixture();
		// 0 = field initializer, 1 = accessor method, 2 = setUp method
		int location = preferences.getTestFixtureInitializationLocation();
		
		// Group
		Group group = new Group(contents, SWT.NONE);
		group.setText("Generate Fixtures");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		
		generateTestFixture = new Button(group, SWT.CHECK);
		generateTestFixture.setText("Generate test &fixtures as fields");
		generateTestFixture.setSelection(generateFixture);
		// The listener refers to widgets created further down; that works because it only runs on
		// later selection events, after the whole group exists. Unchecking greys out the accessor
		// checkbox, label and radios but keeps their selections, which performOk still saves.
		generateTestFixture.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				boolean generateFixture = generateTestFixture.getSelection();
				generateTestFixtureAccessor.setEnabled(generateFixture);
				initializeTestFixtureLabel.setEnabled(generateFixture);
				initializeTestFixtureInInitializer.setEnabled(generateFixture);
				initializeTestFixtureInAccessor.setEnabled(generateFixture);
				initializeTestFixtureInSetUp.setEnabled(generateFixture);
				verify();
			}
		});
		
		generateTestFixtureAccessor = new Button(group, SWT.CHECK);
		generateTestFixtureAccessor.setText("Generate &accessors for test fixtures");
		generateTestFixtureAccessor.setSelection(generateAccessor);
		generateTestFixtureAccessor.setEnabled(generateFixture);
		GridData data = new GridData();
		// Indents of 20 and 40 pixels show the accessor option and label as depending on the
		// fixture checkbox, and the radios as choices under the label.
		data.horizontalIndent = 20;
		generateTestFixtureAccessor.setLayoutData(data);
		generateTestFixtureAccessor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				verify();
			}
		});
		
		initializeTestFixtureLabel = new Label(group, SWT.NONE);
		initializeTestFixtureLabel.setText("Initialize test fixtures:");
		initializeTestFixtureLabel.setEnabled(generateFixture);
		data = new GridData();
		data.horizontalIndent = 20;
		initializeTestFixtureLabel.setLayoutData(data);
		
		// The three radios are siblings in the same group, so SWT lets only one of them be
		// selected at a time.
		initializeTestFixtureInInitializer = new Button(group, SWT.RADIO);
		initializeTestFixtureInInitializer.setText("in the field &initializer");
		// Each radio compares location with its own code, so a stored value outside 0 to 2 leaves
		// none of them selected.
		initializeTestFixtureInInitializer.setSelection(location == 0);
		initializeTestFixtureInInitializer.setEnabled(generateFixture);
		data = new GridData();
		data.horizontalIndent = 40;
		initializeTestFixtureInInitializer.setLayoutData(data);
		initializeTestFixtureInInitializer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				verify();
			}
		});
		
		initializeTestFixtureInAccessor = new Button(group, SWT.RADIO);
		initializeTestFixtureInAccessor.setText("in the accessor &method");
		initializeTestFixtureInAccessor.setSelection(location == 1);
		initializeTestFixtureInAccessor.setEnabled(generateFixture);
		data = new GridData();
		data.horizontalIndent = 40;
		initializeTestFixtureInAccessor.setLayoutData(data);
		initializeTestFixtureInAccessor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				verify();
			}
		});
		
		initializeTestFixtureInSetUp = new Button(group, SWT.RADIO);
		initializeTestFixtureInSetUp.setText("in the &setUp method (forces generation of a setUp method)");
		initializeTestFixtureInSetUp.setSelection(location == 2);
		initializeTestFixtureInSetUp.setEnabled(generateFixture);
		data = new GridData();
		data.horizontalIndent = 40;
		initializeTestFixtureInSetUp.setLayoutData(data);
		initializeTestFixtureInSetUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				verify();
			}
		});
	}
	
	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk()
	{
		int location;
		// Any state where neither of the first two radios is selected maps to 2, the setUp
		// location, including the case where no radio is selected at all.
		if (initializeTestFixtureInInitializer.getSelection())
			location = 0;
		else if (initializeTestFixtureInAccessor.getSelection())
			location = 1;
		else
			location = 2;

		// Values are saved even when fixture generation is off, so turning it back on later
		// restores the previous accessor and location choices.
		preferences.setGenerateTestFixtures(generateTestFixture.getSelection());
		preferences.setGenerateAccessorForTestFixture(generateTestFixtureAccessor.getSelection());
		preferences.setTestFixtureInitializationLocation(location);
		
		return true;
	}
	
	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		// These defaults are fixed here rather than read from the preferences: fixtures and
		// accessors on, initialization in the accessor. Each dependent widget is re-enabled
		// explicitly because setSelection on the checkbox does not fire its listener.
		generateTestFixture.setSelection(true);
		generateTestFixtureAccessor.setEnabled(true);
		generateTestFixtureAccessor.setSelection(true);
		initializeTestFixtureLabel.setEnabled(true);
		initializeTestFixtureInInitializer.setSelection(false);
		initializeTestFixtureInInitializer.setEnabled(true);
		initializeTestFixtureInAccessor.setSelection(true);
		initializeTestFixtureInAccessor.setEnabled(true);
		initializeTestFixtureInSetUp.setEnabled(true);
		initializeTestFixtureInSetUp.setSelection(false);
		
		verify();
	}

	final void verify()
	{
		String errorMessage = null;
		
		// The rule only applies while fixtures are generated; for example, fixtures checked, the
		// accessor method radio chosen and accessors unchecked gives the error, and checking
		// accessors again clears it on the next call.
		if ((generateTestFixture.getSelection() && initializeTestFixtureInAccessor.getSelection()
			&& !generateTestFixtureAccessor.getSelection()))
		{
			errorMessage = "You must generate an accessor method to initialize fixtures in it";
		}

		// A null message clears any earlier error, and setValid mirrors it so the page is valid
		// exactly when no message is set.
		setErrorMessage(errorMessage);
		setValid(errorMessage == null);
	}
}
