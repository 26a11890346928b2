/*
 * Builds a workbench preference page for the pattern code generator and moves settings between its
 * widgets and PatternPreferences. createContents reads the current preference values, builds three
 * titled groups of widgets and keeps each widget in a field. performOk later reads those fields
 * and writes every value back through PatternPreferences setters, while performDefaults loads the
 * same getter values into the existing widgets again. Both of those methods use the widget fields,
 * so createContents must have run before either is called.
 */
package com.lanrivia.assist.eclipse.pattern.preferences;

import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.AbstractDescriptor;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * The widget fields are set only in createContents and read by performOk and performDefaults, so
 * they stay null until the page contents exist.
 */
public class PatternPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    protected Button includeUserDefined;
    /**
     * The combo takes free text as well as its three preset entries, and its enabled state follows
     * the includeUserDefined checkbox.
     */
    protected Combo stubContentField;
    /**
     * The two radio buttons stand for the two AbstractDescriptor stub body style constants, and
     * performOk turns them back into an int.
     */
    protected Button returnDefault, throwException;
    protected Button copyComment, seeComment;
    protected Button formatNew, formatModified;
    /**
     * These three radio buttons map to the stored open behavior strings "none", "primary" and
     * "all".
     */
    protected Button openNone, openPrimary, openAll;
    protected Text copyrightField;
    protected Button generateMetadata;
/**
* Construct a preference page for Pattern settings.
**/

public PatternPreferencePage() {
}

/**
 * Reads the stub body style and open behavior once, then builds a two-column top composite with no
 * margins. Each group spans both columns so it fills the page width. The composite is returned for
 * the framework to place in the dialog.
 */
public Control createContents(Composite parent) {
    int stubBodyStyle = PatternPreferences.getStubBodyStyle();
    String openBehavior = PatternPreferences.getOpenBehavior();
    Composite top = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout ();
    layout.numColumns = 2;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    top.setLayout(layout);

    Group group = new Group(top, SWT.NONE);
    group.setText("Stub Method Generation");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData(data);
    group.setLayout(new GridLayout());

    Label label = new Label(group, SWT.NONE);
    label.setText("Create stub methods with a body that:");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    label.setLayoutData(data);

    returnDefault = new Button(group, SWT.RADIO);
    returnDefault.setText("returns a default value");
    // A radio is selected only when the stored style equals its constant. If the stored value
    // matches neither constant, both radios start unselected.
    returnDefault.setSelection(stubBodyStyle == AbstractDescriptor.STUB_BODY_STYLE_DEFAULT_VALUE);
    data = new GridData();
    data.horizontalIndent = 16;
    returnDefault.setLayoutData(data);

    throwException = new Button(group, SWT.RADIO);
    throwException.setText("throws an UnsupportedOperationException");
    throwException.setSelection(stubBodyStyle == AbstractDescriptor.STUB_BODY_STYLE_UNSUPPORTED_OPERATION);
    data = new GridData();
    data.horizontalIndent = 16;
    throwException.setLayoutData(data);

    includeUserDefined = new Button(group, SWT.CHECK);
    includeUserDefined.setText("Include the following text in stub method bodies:");
    includeUserDefined.setSelection(PatternPreferences.getIncludeUserDefinedStubBody());
    data = new GridData(GridData.FILL_HORIZONTAL);
    includeUserDefined.setLayoutData(data);
    // Enables the combo only while the checkbox is ticked. The handler runs only on user clicks,
    // so the starting enabled state is set separately from the preference when the combo is
    // created.
    includeUserDefined.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            stubContentField.setEnabled(includeUserDefined.getSelection());
        }
    });

    stubContentField = new Combo(group, SWT.DROP_DOWN | SWT.BORDER);
    stubContentField.add("unimplemented();");
    stubContentField.add("// TODO: Implement this method");
    stubContentField.add("/** @todo Implement this method */");
    // setText shows the stored body even when it is not one of the three preset entries.
    stubContentField.setText(PatternPreferences.getUserDefinedStubBody());
    stubContentField.setEnabled(PatternPreferences.getIncludeUserDefinedStubBody());
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    stubContentField.setLayoutData(data);

    label = new Label(group, SWT.NONE);
    label.setText("Create stub methods with a comment that includes:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    copyComment = new Button(group, SWT.CHECK);
    copyComment.setText("the same comment as the overridden method");
    copyComment.setSelection(PatternPreferences.getIncludeCopiedCommentInStubComment());
    data = new GridData();
    data.horizontalIndent = 16;
    copyComment.setLayoutData(data);

    seeComment = new Button(group, SWT.CHECK);
    seeComment.setText("an @see tag refering to the overridden method");
    seeComment.setSelection(PatternPreferences.getIncludeSeeInStubComment());
    data = new GridData();
    data.horizontalIndent = 16;
    seeComment.setLayoutData(data);

    group = new Group(top, SWT.NONE);
    group.setText("Code Comments and Formatting");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData(data);
    group.setLayout(new GridLayout());

    label = new Label(group, SWT.NONE);
    label.setText("Copyright:");

    copyrightField = new Text(group, SWT.BORDER | SWT.SINGLE);
    copyrightField.setText(PatternPreferences.getCopyright());
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    copyrightField.setLayoutData(data);

    generateMetadata = new Button(group, SWT.CHECK);
    generateMetadata.setText("Generate pattern metadata");
    generateMetadata.setSelection(PatternPreferences.getGenerateMetadata());

    label = new Label(group, SWT.NONE);
    // The embedded newline splits the note across two lines inside the group.
    label.setText("Disabling the generation of metadata will make some features\nof CodePro less effective.");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    label.setLayoutData(data);

    formatNew = new Button(group, SWT.CHECK);
    formatNew.setText("Use code formatter on newly created compilation units");
    formatNew.setSelection(PatternPreferences.getFormatNew());
    data = new GridData();
    formatNew.setLayoutData(data);

    formatModified = new Button(group, SWT.CHECK);
    formatModified.setText("Use code formatter on modified compilation units");
    formatModified.setSelection(PatternPreferences.getFormatModified());
    data = new GridData();
    formatModified.setLayoutData(data);

    group = new Group(top, SWT.NONE);
    group.setText("After Code Generation");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData(data);
    layout = new GridLayout ();
    group.setLayout(layout);

    // Each radio is selected by an exact string match with the stored open behavior, so a stored
    // value other than the three strings leaves all three unselected.
    openNone = new Button(group, SWT.RADIO);
    openNone.setText("do not open any files");
    openNone.setSelection(openBehavior.equals("none"));
    data = new GridData();
    openNone.setLayoutData(data);

    openPrimary = new Button(group, SWT.RADIO);
    openPrimary.setText("open the primary file(s) created by the pattern");
    openPrimary.setSelection(openBehavior.equals("primary"));
    data = new GridData();
    openPrimary.setLayoutData(data);

    openAll = new Button(group, SWT.RADIO);
    openAll.setText("open all files created or modified by the pattern");
    openAll.setSelection(openBehavior.equals("all"));
    data = new GridData();
    openAll.setLayoutData(data);

    // Attaches a help context id to the whole page, so context help requested anywhere on the page
    // resolves to that id.
    HelpUtilities.setHelp(
         top,
         "com.lanrivia.assist.eclipse.pattern_preference_page_context"
    );
    return top;
}

/**
 * Writes every widget value to PatternPreferences in one pass and always returns true, so the
 * dialog accepts the page without any validation.
 */
public boolean performOk() {
    int stubBodyStyle;
    // Only returnDefault is tested. For example, if neither radio is selected, the else branch
    // stores STUB_BODY_STYLE_UNSUPPORTED_OPERATION.
    if (returnDefault.getSelection()) {
        stubBodyStyle = AbstractDescriptor.STUB_BODY_STYLE_DEFAULT_VALUE;
    } else {
        stubBodyStyle = AbstractDescriptor.STUB_BODY_STYLE_UNSUPPORTED_OPERATION;
    }
    PatternPreferences.setStubBodyStyle(stubBodyStyle);
    PatternPreferences.setIncludeUserDefinedStubBody(includeUserDefined.getSelection());
    // The combo text is saved even while the combo is disabled, so the typed body is kept when the
    // checkbox is cleared.
    PatternPreferences.setUserDefinedStubBody(stubContentField.getText());
    PatternPreferences.setIncludeCopiedCommentInStubComment(copyComment.getSelection());
    PatternPreferences.setIncludeSeeInStubComment(seeComment.getSelection());
    PatternPreferences.setFormatNew(formatNew.getSelection());
    PatternPreferences.setFormatModified(formatModified.getSelection());
    // This else-if chain has no final else. If none of the three radios is selected,
    // setOpenBehavior is not called and the stored behavior keeps its earlier value.
    if (openNone.getSelection()) {
        PatternPreferences.setOpenBehavior("none");
    } else if (openPrimary.getSelection()) {
        PatternPreferences.setOpenBehavior("primary");
    } else if (openAll.getSelection()) {
        PatternPreferences.setOpenBehavior("all");
    }
    PatternPreferences.setCopyright(copyrightField.getText());
    PatternPreferences.setGenerateMetadata(generateMetadata.getSelection());
    return true;
}

/**
 * Loads each widget from the same PatternPreferences getters that createContents uses, without
 * saving anything.
 */
protected void performDefaults() {
    int stubBodyStyle = PatternPreferences.getStubBodyStyle();
    String openBehavior = PatternPreferences.getOpenBehavior();
    returnDefault.setSelection(stubBodyStyle == AbstractDescriptor.STUB_BODY_STYLE_DEFAULT_VALUE);
    throwException.setSelection(stubBodyStyle == AbstractDescriptor.STUB_BODY_STYLE_UNSUPPORTED_OPERATION);
    includeUserDefined.setSelection(PatternPreferences.getIncludeUserDefinedStubBody());
    stubContentField.setText(PatternPreferences.getUserDefinedStubBody());
    // The combo's enabled state is set explicitly because calling setSelection on the checkbox
    // does not send the selection event that the listener relies on.
    stubContentField.setEnabled(includeUserDefined.getSelection());
    copyComment.setSelection(PatternPreferences.getIncludeCopiedCommentInStubComment());
    seeComment.setSelection(PatternPreferences.getIncludeSeeInStubComment());
    formatNew.setSelection(PatternPreferences.getFormatNew());
    formatModified.setSelection(PatternPreferences.getFormatModified());
    openNone.setSelection(openBehavior.equals("none"));
    openPrimary.setSelection(openBehavior.equals("primary"));
    openAll.setSelection(openBehavior.equals("all"));
    copyrightField.setText(PatternPreferences.getCopyright());
    generateMetadata.setSelection(PatternPreferences.getGenerateMetadata());
    // Runs the base page's own defaults handling after the widgets have been reloaded.
    super.performDefaults();
}

/**
 * Needs no setup from the workbench, because every value is read when createContents builds the
 * widgets.
 */
public void init(IWorkbench workbench) {
}
}
