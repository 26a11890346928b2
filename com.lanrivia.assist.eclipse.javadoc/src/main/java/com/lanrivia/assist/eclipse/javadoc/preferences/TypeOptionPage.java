/*
 * Builds the type-level Javadoc controls: one radio group for the @author rule, one for the
 * @version rule, and a version identifier field, all read from and written to JavadocPreferences.
 * Each radio group sits in its own four-column panel, so a label and three choices share a row and
 * the two groups are independent. initializeOptions loads the current settings after creation,
 * performDefaults loads the defaults into the controls, and performOk maps the selected radio to a
 * tag style constant and stores it. enableVersion disables the identifier controls whenever "no
 * types" is chosen for @version.
 */
package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference controls for Javadoc types (classes).
 *
 */

public class TypeOptionPage extends MemberOptionPage
{

    // Required indent for subgroups

    final static int      INDENT = 20;

    // Author options

    private Button        authorNotRequired;
    /**
     * These three radios form one mutually exclusive group; exactly one is expected to be selected
     * at a time.
     */
    private Button        authorRequiredForTopLevel;
    private Button        authorRequiredForAll;

    // Version options

    private Button        versionNotRequired;
    private Button        versionRequiredForTopLevel;
    private Button        versionRequiredForAll;
    /**
     * The version label and field are package-private so enableVersion can toggle them together.
     */
    Label                 versionLabel;
    Text                  versionString;

    /**
     * Get a new Options Page
     *
     * @param preferences
     *            - the Javadoc preferences
     */

    public TypeOptionPage(JavadocPreferences preferences, String data)
    {
        // Both arguments go straight to MemberOptionPage.
        super(preferences, data);
    }

    /**
     * Create the section for the type options. This involves adding the author,
     * version rules.
     *
     * @param parent
     *            - parent panel
     */

    protected void createOptionsSection(Composite parent)
    {

        // First create the panel for the author rules

        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Four columns fit the lead label plus the three radio choices on a single row.
        layout.numColumns = 4;
        // Zero margins keep the nested row aligned with the other controls directly on the parent.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        panel.setLayoutData(data);

        // add the label

        Label label = new Label(panel, SWT.NONE);
        label.setText("Check @author tag for");
        label.setLayoutData(new GridData());

        // add the radio group
        authorNotRequired = new Button(panel, SWT.RADIO);
        // SWT treats radio buttons that share a parent as one exclusive group, so the separate
        // panels keep the author and version choices independent.
        authorNotRequired.setText("no types");
        authorNotRequired.setLayoutData(new GridData());
        authorRequiredForTopLevel = new Button(panel, SWT.RADIO);
        authorRequiredForTopLevel.setText("top-level types");
        authorRequiredForTopLevel.setLayoutData(new GridData());
        authorRequiredForAll = new Button(panel, SWT.RADIO);
        authorRequiredForAll.setText("all types");
        authorRequiredForAll.setLayoutData(new GridData());

        // add the text
        label = new Label(parent, SWT.NONE);
        // This hint is placed on the parent and indented one level, so it sits under the author
        // row.
        label.setText("See the Java > Editor > Templates > @author preference");
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridData grid = new GridData();
        grid.horizontalAlignment = GridData.FILL;
        grid.horizontalIndent = INDENT;
        label.setLayoutData(grid);

        // Now the version area

        panel = new Composite(parent, SWT.NONE);
        // This builds a second panel with the same layout as the author one, so the version
        // choices line up in matching columns.
        layout = new GridLayout();
        layout.numColumns = 4;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        panel.setLayoutData(data);

        // Add the version rule

        label = new Label(panel, SWT.NONE);
        label.setText("Check @version tag for");
        label.setLayoutData(new GridData());

        // add the radio group
        versionNotRequired = new Button(panel, SWT.RADIO);
        versionNotRequired.setText("no types");
        versionNotRequired.setLayoutData(new GridData());
        versionRequiredForTopLevel = new Button(panel, SWT.RADIO);
        versionRequiredForTopLevel.setText("top-level types");
        versionRequiredForTopLevel.setLayoutData(new GridData());
        versionRequiredForAll = new Button(panel, SWT.RADIO);
        versionRequiredForAll.setText("all types");
        versionRequiredForAll.setLayoutData(new GridData());

        // add the version ID

        versionLabel = new Label(parent, SWT.NONE);
        // The label is indented one level (20 pixels), and the field below it is indented two
        // levels (40 pixels).
        versionLabel.setText("Version identifier");
        versionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grid = new GridData();
        grid.horizontalAlignment = GridData.FILL;
        grid.horizontalIndent = INDENT;
        versionLabel.setLayoutData(grid);

        versionString = new Text(parent, SWT.BORDER | SWT.SINGLE);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.horizontalIndent = 2 * INDENT;
        versionString.setLayoutData(data);
        versionString.setText(getPreferences().getVersionString());

        // Initialize the options

        initializeOptions();

        // Add a listener to manage the version ID

        SelectionAdapter listener = new SelectionAdapter()
        {
            // A SelectionAdapter is used so only widgetSelected needs overriding.
            public void widgetSelected(SelectionEvent event)
            {
                enableVersion();
            }
        };

        // All three radios share the listener, because changing the group deselects one button and
        // selects another, and any of them can turn "no types" on or off.
        versionNotRequired.addSelectionListener(listener);
        versionRequiredForTopLevel.addSelectionListener(listener);
        versionRequiredForAll.addSelectionListener(listener);

    }

    /**
     * Set the enablement of the version controls.
     */

    final void enableVersion()
    {
        // For example, choosing "top-level types" enables both controls, and switching back to "no
        // types" greys them out while keeping the typed text.
        versionLabel.setEnabled(!versionNotRequired.getSelection());
        versionString.setEnabled(!versionNotRequired.getSelection());
    }

    /**
     * When OK is pressed, we save the results
     *
     * @return true
     */

    public boolean performOk()
    {

        // If neither of the first two radios in a group is selected, the else branch stores the
        // ALL style, and that includes the case where no radio is selected.
        JavadocPreferences preferences = getPreferences();

        // Tag styles: 1 = no types, 2 = top-level types, 3 = all types

        // First the author rules

        if (authorNotRequired.getSelection())
            preferences.setAddAuthorTagStyle(JavadocPreferences.ADD_AUTHOR_TAG_TO_NONE);
        else if (authorRequiredForTopLevel.getSelection())
            preferences.setAddAuthorTagStyle(JavadocPreferences.ADD_AUTHOR_TAG_TO_TOP_LEVEL);
        else
            preferences.setAddAuthorTagStyle(JavadocPreferences.ADD_AUTHOR_TAG_TO_ALL);

        // Version rules

        if (versionNotRequired.getSelection())
            preferences.setAddVersionTagStyle(JavadocPreferences.ADD_VERSION_TAG_TO_NONE);
        else if (versionRequiredForTopLevel.getSelection())
            preferences.setAddVersionTagStyle(JavadocPreferences.ADD_VERSION_TAG_TO_TOP_LEVEL);
        else
            preferences.setAddVersionTagStyle(JavadocPreferences.ADD_VERSION_TAG_TO_ALL);

        // The field text is saved as typed, without trimming, even while the field is disabled.
        preferences.setVersionString(versionString.getText());

        return true;
    }

    /**
     * What we do when defaults are requested.
     * This method initializes the control system to use default values.
     *
     */

    public void performDefaults()
    {

        // Each radio is set by comparing against the default style, so the one matching constant
        // ends up selected and the other two are cleared.
        JavadocPreferences preferences = getPreferences();

        // Set the values from definitions

        int style = preferences.getDefaultAddAuthorTagStyle();
        authorNotRequired.setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_NONE);
        authorRequiredForTopLevel
                .setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_TOP_LEVEL);
        authorRequiredForAll.setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_ALL);

        style = preferences.getDefaultAddVersionTagStyle();
        versionNotRequired.setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_NONE);
        versionRequiredForTopLevel
                .setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_TOP_LEVEL);
        versionRequiredForAll.setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_ALL);

        // enableVersion follows because setSelection does not notify the radio listener.
        versionString.setText(preferences.getDefaultVersionString());
        enableVersion();
    }

    /**
     * Initialize the options to the current values.
     */

    private void initializeOptions()
    {
        // This loads the current settings through the same comparison as performDefaults, but
        // reads the live values instead of the defaults.
        JavadocPreferences preferences = getPreferences();

        // Set the values from the current settings

        int style = preferences.getAddAuthorTagStyle();
        authorNotRequired.setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_NONE);
        authorRequiredForTopLevel
                .setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_TOP_LEVEL);
        authorRequiredForAll.setSelection(style == JavadocPreferences.ADD_AUTHOR_TAG_TO_ALL);

        style = preferences.getAddVersionTagStyle();
        versionNotRequired.setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_NONE);
        versionRequiredForTopLevel
                .setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_TOP_LEVEL);
        versionRequiredForAll.setSelection(style == JavadocPreferences.ADD_VERSION_TAG_TO_ALL);

        versionString.setText(preferences.getVersionString());
        // This sets the initial enabled state, since the listener is only attached after this call
        // in createOptionsSection.
        enableVersion();
    }
}
