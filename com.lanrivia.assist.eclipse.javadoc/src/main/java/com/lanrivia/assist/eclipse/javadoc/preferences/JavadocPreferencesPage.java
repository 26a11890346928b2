package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.IJavadocAuditManager;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocAuditManagerFinder;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The Preference page for controlling Javadoc Comment options.
 */
public class JavadocPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

/**
 * Constructor for JavadocPreferencesPage.
 */
public JavadocPreferencesPage() {
	super();
}

/**
 * Defines the number of pixels for each indentation of components within
 * the form.
 */
protected static final int INDENT = 20;	

/**
 * Defines the default return value for the audit rule set.
 */
protected static final String DEFAULT_AUDIT_RULE_SET_NAME = "<default>"; 

/** Define the sub pages of the preferences page. */
protected MemberOptionPage methodOptionPage;
protected MemberOptionPage fieldOptionPage;
protected MemberOptionPage typeOptionPage;
protected CustomTagsPage customTagsPage;

/** The button for whether a '*' comment column should be included. */
protected Button includeStarColumn;

/** The comment border text field. */ 
protected Text commentBorder;

/** The internal indentation text field. */ 
protected Text internalIndent;

/** The use fully qualified names button. */
protected Button useFullyQualifiedNames;

/** The generate empty comment button. */
protected Button generateEmptyComment;

/** The swapUI button. */
protected Button swapUI;

/** The save only manual changes button. */
protected Button saveOnlyManualChanges;

/**
 * The ignore audit disable directives button
 */
protected Button ignoreAuditDisableDirectives;

/**
 * The use audit preferences button. 
 */
protected Button useAuditPreferences;

/**
 * The audit rule set combo box.
 */
protected Combo auditRuleSetCombo;

/** 
 * The preferences object referred to by this control. 
 */ 
protected JavadocPreferences preferences = CodeProCorePlugin.getDefault().getJavaDocPreferences();

/**
 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
 */
protected Control createContents(Composite parent) {
	// Zero margins so the tab folder, not this wrapper, sets the page's outer spacing.
	Composite mainPanel = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.marginWidth = 0;
	layout.marginHeight = 0;
	mainPanel.setLayout(layout);
	createContents0(mainPanel);

	// Links this page to its help topic; the id must match the one registered in the help
	// contexts.
	PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel, "com.lanrivia.assist.eclipse.javadoc_preference_page_context");

	return mainPanel;
}

/**
 * Create the main contents of the form
 *
 * @param parent The panel that will contain the contents of interest to this 
 *		control.
 */
protected void createContents0(Composite parent) {
	// The folder fills the page in both directions so the sub-pages get all the space the dialog
	// gives.
	CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
	
	GridData data = new GridData();
	data.horizontalAlignment = GridData.FILL;
	data.grabExcessHorizontalSpace = true;
	data.verticalAlignment = GridData.FILL;
	data.grabExcessVerticalSpace = true;
	folder.setLayoutData(data);
	
	// The general tab must be created first: it becomes tab index 0, which setSelection(0) below
	// opens.
	createGeneralOptionTab(folder);

	// Each member page is created, then given its control, and only then filled. setVisibility and
	// setKnownTags use widgets built in createControl, so they cannot run before createOptionTab.
	fieldOptionPage = new FieldOptionPage(preferences, "Fields");
	createOptionTab(folder, fieldOptionPage);
	fieldOptionPage.setVisibility(preferences.getFieldVisibility());
	fieldOptionPage.setKnownTags(preferences.getKnownFieldTags());

	methodOptionPage = new MethodOptionPage(preferences, "Methods");
	createOptionTab(folder, methodOptionPage);
	methodOptionPage.setVisibility(preferences.getMethodVisibility());
	methodOptionPage.setKnownTags(preferences.getKnownMethodTags());

	typeOptionPage = new TypeOptionPage(preferences, "Types");
	createOptionTab(folder, typeOptionPage);
	typeOptionPage.setVisibility(preferences.getTypeVisibility());
	typeOptionPage.setKnownTags(preferences.getKnownTypeTags());

	customTagsPage = new CustomTagsPage(preferences, "Tags");
	createOptionTab(folder, customTagsPage);
		
	// Opens the "All" tab, because it was added first.
	folder.setSelection(0);
}

/**
 * Create the "All" tab holding the general options.
 *
 * @param folder The folder for the options.
 */
protected void createGeneralOptionTab(CTabFolder folder) {
	Composite control = new Composite(folder, SWT.NONE);
	control.setLayout(new GridLayout());
	GridData data = new GridData();
	control.setLayoutData(data);
	
	Composite group = control;

	includeStarColumn = new Button(group, SWT.CHECK);
	includeStarColumn.setSelection(preferences.getIncludeStarColumn());
	includeStarColumn.setText("Include '*' column at left of comments");
	
	Label label = new Label(group, SWT.NONE);
	label.setText("Indentation inside comments (typically a single space)");
	label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	internalIndent = new Text(group, SWT.BORDER | SWT.SINGLE);
	data = new GridData();
	data.horizontalAlignment = GridData.FILL;
	data.horizontalIndent = INDENT;
	internalIndent.setLayoutData(data);
	internalIndent.setText(preferences.getInternalIndent());
	
	useFullyQualifiedNames = new Button(group, SWT.CHECK);
	useFullyQualifiedNames.setSelection(
		preferences.getUseFullyQualifiedArgumentTypes());
	useFullyQualifiedNames.setText("Use qualified type names in method comments");

	generateEmptyComment = new Button(group, SWT.CHECK);
	generateEmptyComment.setSelection(preferences.getGenerateEmptyComment());
	generateEmptyComment.setText(
		"Generate empty comments even if no tags are generated");

	swapUI = new Button(group, SWT.CHECK);
	swapUI.setSelection(preferences.getSwapUI());
	swapUI.setText("Show the original code on the left and the modified on the right");
	
	saveOnlyManualChanges = new Button(group, SWT.CHECK);
	saveOnlyManualChanges.setSelection(preferences.getSaveOnlyManualChanges());
	saveOnlyManualChanges.setText("Save only manually edited files in response to File>Save");

	ignoreAuditDisableDirectives = new Button(group, SWT.CHECK);
	ignoreAuditDisableDirectives.setSelection(
		preferences.getIgnoreAuditDisableDirectives());
	ignoreAuditDisableDirectives.setText(
		"Ignore javadoc-related audit disable directives");

	// The manager may be null. In that case the audit option is shown unchecked and disabled, and
	// the rule set combo is disabled.
	IJavadocAuditManager manager = JavadocAuditManagerFinder.getManager();
	useAuditPreferences = new Button(group, SWT.CHECK);
	useAuditPreferences.setSelection(
		(manager != null) && preferences.getUseAuditPreferences());
	useAuditPreferences.setText(
		"Make suggestions based on javadoc-related audit rules instead");
	if (manager == null)
		useAuditPreferences.setEnabled(false);
		
	Composite auditRuleSetGroup = new Composite(group, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	auditRuleSetGroup.setLayout(layout);
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalIndent = INDENT;
	auditRuleSetGroup.setLayoutData(data);

	label = new Label(auditRuleSetGroup, SWT.NONE);
	label.setText("Audit Rule Set:");
	data = new GridData();
	label.setLayoutData(data);

	auditRuleSetCombo = new Combo(auditRuleSetGroup, SWT.READ_ONLY);
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.widthHint = 140;
	auditRuleSetCombo.setLayoutData(data);
	
	String defaultInternalName = preferences.getDefaultAuditRuleSetName();
	String selectedInternalName = preferences.getAuditRuleSetName();
	
	// The default rule set is always the first entry, shown as "<default>" when its internal name
	// is empty.
	auditRuleSetCombo.add(toExternalAuditRuleName(defaultInternalName));

	// Starts true when the stored name is the default, so the loop below only has to look for
	// non-default names.
	boolean found = selectedInternalName.equals(defaultInternalName);
	if (manager != null) {
		String[] names = manager.getAuditRuleSetNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
            auditRuleSetCombo.add(name);
			if (!found && name.equals(selectedInternalName))
				found = true;
		}
		// A stored name that the manager no longer lists falls back to the default entry. For
		// example, a stored "Old" that is not among the names shows "<default>".
		auditRuleSetCombo.setText(
			toExternalAuditRuleName(found ? selectedInternalName
									 : defaultInternalName));
		// The combo is only editable while the audit option is checked. The listener below keeps
		// this in step.
		auditRuleSetCombo.setEnabled(useAuditPreferences.getSelection());
	} else {
		label.setEnabled(false);
		auditRuleSetCombo.setEnabled(false);
	}

	// This never fires without a manager, because the checkbox is then disabled.
	useAuditPreferences.addSelectionListener(
		new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				auditRuleSetCombo
					.setEnabled(useAuditPreferences.getSelection());
			}
            
			// Default selection is handled like a normal selection, so both keep the combo state
			// in sync.
			public void widgetDefaultSelected(SelectionEvent e) {
                this.widgetSelected(e);
			}
		});
				
	CTabItem item = new CTabItem(folder, SWT.NONE);
	item.setText("All");
	item.setToolTipText("Set options for all Java program elements");
	item.setControl(control);
}

/**
 * Create a sub-page.
 *
 * @param folder The folder in which the sub-page should be created.
 * @param page The sub-page to be created.
 */
protected void createOptionTab(CTabFolder folder, JavadocOptionsPage page) {
	CTabItem item = new CTabItem(folder, SWT.NONE);
	item.setText(page.getLabel());
	item.setToolTipText(page.getDescription());
	item.setControl(page.createControl(folder));
}

/** @see org.eclipse.ui.IWorkbenchPreferencePage */
public void init(IWorkbench workbench) {
}

/**
 * Called by the "OK" button on the enclosing dialog box. Save the options back 
 * to the preferences object referred to by this control.
 *
 * @return True, always succeed.
 */
public boolean performOk() {
	preferences.setIncludeStarColumn(includeStarColumn.getSelection());
	preferences.setInternalIndent(internalIndent.getText());
	preferences.setUseFullyQualifiedArgumentTypes(useFullyQualifiedNames.getSelection());
	preferences.setGenerateEmptyComment(generateEmptyComment.getSelection());
	preferences.setSwapUI(swapUI.getSelection());
	preferences.setSaveOnlyManualChanges(saveOnlyManualChanges.getSelection());
	preferences.setIgnoreAuditDisableDirectives(
		ignoreAuditDisableDirectives.getSelection());
	preferences.setUseAuditPreferences(useAuditPreferences.getSelection());
	// Maps the displayed "<default>" back to the empty internal name before storing it.
	preferences.setAuditRuleSetName(
		toInternalAuditRuleName(auditRuleSetCombo.getText()));

	// Values are written to the shared preferences object first. The sub-pages' own performOk
	// calls follow.
	preferences.setMethodVisibility(methodOptionPage.getVisibility());
	preferences.setFieldVisibility(fieldOptionPage.getVisibility());
	preferences.setTypeVisibility(typeOptionPage.getVisibility());

	preferences.setKnownFieldTags(fieldOptionPage.getKnownTags());
	preferences.setKnownMethodTags(methodOptionPage.getKnownTags());
	preferences.setKnownTypeTags(typeOptionPage.getKnownTags());

	methodOptionPage.performOk();
	fieldOptionPage.performOk();
	typeOptionPage.performOk();
	customTagsPage.performOk();

	// Always true, so the dialog may close; nothing here rejects input.
	return true;
}

/**
 * Restore all default values.
 */
protected void performDefaults() {
    includeStarColumn.setSelection(preferences.getDefaultIncludeStarColumn());
	internalIndent.setText(preferences.getDefaultInternalIndent());
	useFullyQualifiedNames.setSelection(
		preferences.getDefaultUseFullyQualifiedArgumentTypes());
	generateEmptyComment.setSelection(
		preferences.getDefaultGenerateEmptyComment());
	swapUI.setSelection(preferences.getDefaultSwapUI());
	saveOnlyManualChanges.setSelection(preferences.getDefaultSaveOnlyManualChanges());
	ignoreAuditDisableDirectives.setSelection(
		preferences.getDefaultIgnoreAuditDisableDirectives());
	useAuditPreferences.setSelection(
		(JavadocAuditManagerFinder.getManager() != null)
			&& preferences.getDefaultUseAuditPreferences());
	auditRuleSetCombo.setEnabled(useAuditPreferences.getSelection());
	// On the read-only combo this selects the first entry, because that entry holds the external
	// default name.
	auditRuleSetCombo.setText(
		toExternalAuditRuleName(preferences.getDefaultAuditRuleSetName()));

	fieldOptionPage.setVisibility(preferences.getDefaultFieldVisibility());
	methodOptionPage.setVisibility(preferences.getDefaultMethodVisibility());
	typeOptionPage.setVisibility(preferences.getDefaultTypeVisibility());

	fieldOptionPage.setKnownTags(preferences.getDefaultKnownFieldTags());
	methodOptionPage.setKnownTags(preferences.getDefaultKnownMethodTags());
	typeOptionPage.setKnownTags(preferences.getDefaultKnownTypeTags());

	methodOptionPage.performDefaults();
	fieldOptionPage.performDefaults();
	typeOptionPage.performDefaults();
	customTagsPage.performDefaults();
	
	// Called last so the base class handles its own default state after every field is reset.
	super.performDefaults();
}

/**
 * Return the value that should be displayed in the combo box for the audit 
 * rule set.  The internal name and the displayed name differ in the case 
 * where the internal name is empty.
 * 
 * @param name The internal name of the rule set.
 * @return The value that should be displayed in the combo box.
 */
private static String toExternalAuditRuleName(String name) {
	// The name must be non-null. An empty internal name is shown as "<default>"; any other name is
	// shown unchanged ("" -> "<default>", "Strict" -> "Strict").
	return name.equals("") ? DEFAULT_AUDIT_RULE_SET_NAME : name;
}

/**
 * Return the internal audit rule set name represented by the value being 
 * displayed to users.  The internal name and the displayed name differ in the 
 * case where the value being displayed is the default name.
 * 
 * @param name The name displayed in the combo box.
 * @return The internal audit rule set name.
 */
private static String toInternalAuditRuleName(String name) {
	// The reverse of toExternalAuditRuleName: "<default>" -> "", other names unchanged.
	return name.equals(DEFAULT_AUDIT_RULE_SET_NAME) ? "" : name;
}
}
