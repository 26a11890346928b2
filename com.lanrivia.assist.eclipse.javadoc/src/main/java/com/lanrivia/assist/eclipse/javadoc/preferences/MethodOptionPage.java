/*
 * Builds the SWT check boxes and text field for method Javadoc checks on the composite that the
 * superclass supplies, and fills them from the current JavadocPreferences. createOptionsSection
 * must run first because it creates every control that the other methods read. performOk copies
 * the control states back into the preferences, and performDefaults only resets the controls. The
 * three @see sub-options are enabled only while the @see check box is selected, and
 * enableSeeDependents keeps that rule after each way the check box can change.
 */
package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference controls for Javadoc methods.
 *
 */

public class MethodOptionPage extends MemberOptionPage
{

    // Option controls

    private Button        addParamTags;
    private Button        addReturnTag;
    private Button        addSeeTag;
    private Button        allowSoloSeeTag;
    private Button        allowNonJavadocSoloSeeTag;
    private Button        allowSeeTagWithInheritDoc;
    private Button        addThrowsTags;
    private Button        allowExtraThrowsTags;
    private Button        replaceExceptionWithThrows;
    /**
     * Holds the single tag name the user types; performOk trims surrounding whitespace before
     * storing it.
     */
    private Text          requiredSpecialTag;

    /**
     * Get a new Options Page
     *
     * @param preferences
     *            - the Javadoc preferences
     */

    public MethodOptionPage(JavadocPreferences preferences, String data)
    {
        // Passes both arguments unchanged to MemberOptionPage; no control exists until
        // createOptionsSection runs.
        super(preferences, data);
    }

    /**
     * Create the section for the method options.
     *
     * @param parent
     *            - parent panel
     */

    protected void createOptionsSection(Composite parent)
    {

        // Now create the contents of the dialog

        addParamTags = new Button(parent, SWT.CHECK);
        // Each check box starts from the stored preference, not the default, so reopening the page
        // shows what was last saved.
        addParamTags.setSelection(getPreferences().getAddParamTags());
        addParamTags.setText("Check @param tags");

        addReturnTag = new Button(parent, SWT.CHECK);
        addReturnTag.setSelection(getPreferences().getAddReturnTag());
        addReturnTag.setText("Check @return tag");

        addSeeTag = new Button(parent, SWT.CHECK);
        addSeeTag.setSelection(getPreferences().getAddSeeTag());
        addSeeTag.setText("Check @see tag");

        allowSoloSeeTag = new Button(parent, SWT.CHECK);
        allowSoloSeeTag.setSelection(getPreferences().getAllowSoloSeeTag());
        allowSoloSeeTag.setText("Allow @see tag to replace full Javadoc");
        // The three @see sub-options get a horizontal indent of INDENT so they appear nested under
        // "Check @see tag".
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = INDENT;
        allowSoloSeeTag.setLayoutData(data);

        allowNonJavadocSoloSeeTag = new Button(parent, SWT.CHECK);
        allowNonJavadocSoloSeeTag.setSelection(getPreferences()
                .getAllowNonJavadocSoloSeeTag());
        allowNonJavadocSoloSeeTag
                .setText("Allow @see tag in non-Javadoc block comment to replace full Javadoc");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = INDENT;
        allowNonJavadocSoloSeeTag.setLayoutData(data);

        allowSeeTagWithInheritDoc = new Button(parent, SWT.CHECK);
        allowSeeTagWithInheritDoc.setSelection(getPreferences()
                .getAllowSeeTagWithInheritDoc());
        allowSeeTagWithInheritDoc.setText("Allow @see tag with {@inheritDoc} in body");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = INDENT;
        allowSeeTagWithInheritDoc.setLayoutData(data);

        addThrowsTags = new Button(parent, SWT.CHECK);
        addThrowsTags.setSelection(getPreferences().getAddThrowsTags());
        addThrowsTags.setText("Check @throws tags");

        allowExtraThrowsTags = new Button(parent, SWT.CHECK);
        allowExtraThrowsTags.setSelection(getPreferences().getAllowExtraThrowsTags());
        allowExtraThrowsTags.setText("Allow @throws tags for unchecked exceptions");

        replaceExceptionWithThrows = new Button(parent, SWT.CHECK);
        replaceExceptionWithThrows.setSelection(getPreferences()
                .getReplaceExceptionWithThrows());
        replaceExceptionWithThrows.setText("Replace @exception tags with @throws tags");

        // This must come after all three dependents exist, because it dereferences them. It is
        // also needed because setSelection above does not fire selection events, so the listener
        // added below would not set the initial enablement.
        enableSeeDependents();

        // Create a group for the required special tag

        Composite requiredSpecialTagGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two columns put the label and the text field on one row inside this nested group.
        layout.numColumns = 2;
        requiredSpecialTagGroup.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        requiredSpecialTagGroup.setLayoutData(data);

        // the tag label

        Label label = new Label(requiredSpecialTagGroup, SWT.NONE);
        label.setText("Required special tag:");
        label.setLayoutData(new GridData());

        // the tag value

        requiredSpecialTag = new Text(requiredSpecialTagGroup, SWT.BORDER | SWT.SINGLE);
        requiredSpecialTag.setText(getPreferences().getRequiredSpecialTag());
        data = new GridData(GridData.FILL_HORIZONTAL);
        // The widthHint of 100 sets the preferred width, and FILL_HORIZONTAL lets the field
        // stretch beyond it when the row has room.
        data.widthHint = 100;
        requiredSpecialTag.setLayoutData(data);

        // Add a listener so that the @see dependents follow the @see check box

        addSeeTag.addSelectionListener(new SelectionListener()
        {

            public void widgetSelected(SelectionEvent event)
            {
                // Runs only on user clicks, re-deriving the enablement of the three dependents
                // from the new @see state.
                enableSeeDependents();
            }

            // The default-selection event needs no handling for a check box, so it is ignored.
            public void widgetDefaultSelected(SelectionEvent event)
            {}
        });
    }

    /**
     * Enable the see dependents based off of the see tag being enabled.
     *
     */
    private void enableSeeDependents()
    {
        // Disabling only greys out a dependent and keeps its checked state, so performOk still
        // saves whatever it held before @see was unchecked.
        allowSoloSeeTag.setEnabled(addSeeTag.getSelection());
        allowNonJavadocSoloSeeTag.setEnabled(addSeeTag.getSelection());
        allowSeeTagWithInheritDoc.setEnabled(addSeeTag.getSelection());

    }

    /**
     * When OK is pressed, we save the results
     *
     * @return true
     */

    public boolean performOk()
    {

        // Method options

        getPreferences().setAddParamTags(addParamTags.getSelection());
        getPreferences().setAddReturnTag(addReturnTag.getSelection());
        getPreferences().setAddSeeTag(addSeeTag.getSelection());
        getPreferences().setAllowSoloSeeTag(allowSoloSeeTag.getSelection());
        getPreferences().setAllowNonJavadocSoloSeeTag(
                allowNonJavadocSoloSeeTag.getSelection());
        getPreferences().setAllowSeeTagWithInheritDoc(
                allowSeeTagWithInheritDoc.getSelection());
        getPreferences().setAddThrowsTags(addThrowsTags.getSelection());
        getPreferences().setAllowExtraThrowsTags(allowExtraThrowsTags.getSelection());
        getPreferences().setReplaceExceptionWithThrows(
                replaceExceptionWithThrows.getSelection());
        // Trimming means a value of only spaces is stored as an empty string.
        getPreferences().setRequiredSpecialTag(requiredSpecialTag.getText().trim());

        // Always returns true, so saving never stops the page from closing.
        return true;
    }

    /**
     * What we do when defaults are requested.
     * This method initializes the control system to use default values.
     *
     */

    public void performDefaults()
    {
        // Only the controls change here; the stored preferences stay untouched until performOk
        // copies these default states back.
        addParamTags.setSelection(getPreferences().getDefaultAddParamTags());
        addReturnTag.setSelection(getPreferences().getDefaultAddReturnTag());
        addSeeTag.setSelection(getPreferences().getDefaultAddSeeTag());
        allowSoloSeeTag.setSelection(getPreferences().getDefaultAllowSoloSeeTag());
        allowNonJavadocSoloSeeTag.setSelection(getPreferences()
                .getDefaultAllowNonJavadocSoloSeeTag());
        allowSeeTagWithInheritDoc.setSelection(getPreferences()
                .getDefaultAllowSeeTagWithInheritDoc());
        addThrowsTags.setSelection(getPreferences().getDefaultAddThrowsTags());
        allowExtraThrowsTags.setSelection(getPreferences()
                .getDefaultAllowExtraThrowsTags());
        replaceExceptionWithThrows.setSelection(getPreferences()
                .getDefaultReplaceExceptionWithThrows());
        requiredSpecialTag.setText(getPreferences().getDefaultRequiredSpecialTag());
        // It is called again because the default for @see may differ from the current state, and
        // setSelection raises no event to trigger the listener.
        enableSeeDependents();
    }

}
