/*
 * Edits a collection-pluralization audit rule: a severity choice, a checkbox that gates a list of
 * allowed suffixes, and Add/Remove buttons for that list. createEditor builds the widgets and must
 * run first, since fillEditor, applyChanges and restoreDefaults dereference the widget fields it
 * assigns. The list widget itself holds the suffixes between calls: fillEditor copies the rule's
 * flag and suffix array into the widgets, and applyChanges writes the checkbox state and the list
 * items back to the rule. restoreDefaults unchecks the box and reloads the list from the rule's
 * default comma-separated suffix string.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions.PluralizeCollectionNamesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIdentifierListener;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A UI editor for the collection name pluralization audit rule.
 */
public class PluralizeCollectionNamesAuditRuleEditor extends BasicAuditRuleEditor {

    // Widget Fields
    Button allowSuffixesButton;
    /**
     * Holds the suffixes being edited; its items, in displayed order, are what applyChanges stores
     * on the rule.
     */
    List allowedSuffixesList;
    Button addAllowedSuffixesButton;
    Button removeAllowedSuffixesButton;

    /**
     * Creates an editor that shows the severity and the allowed collection suffixes for the audit rule.
     * 
     * @param parent
     *            the parent widget to contain the editor(s)
     */
    public void createEditor(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        parent.setLayout(gridLayout);
        createOneColumnSeverityEditor(parent);
        allowSuffixesButton = new Button(parent, SWT.CHECK);
        allowSuffixesButton.setText("Allow names with the following suffixes:");
        GridData gridData = new GridData();
        allowSuffixesButton.setLayoutData(gridData);
        // Checking or unchecking enables or disables the list and both buttons together, so the
        // Remove button is enabled on check even before any item is selected.
        allowSuffixesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean checked = allowSuffixesButton.getSelection();
                allowedSuffixesList.setEnabled(checked);
                addAllowedSuffixesButton.setEnabled(checked);
                removeAllowedSuffixesButton.setEnabled(checked);
            }
        });
        // The parent has a one-column layout, so the suffix editor is placed in a row below the
        // checkbox.
        createAllowedSuffixesEditor(parent);
    }

    public void createAllowedSuffixesEditor(Composite parent) {
        Composite allowedSuffixesComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        allowedSuffixesComposite.setLayout(layout);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        allowedSuffixesComposite.setLayoutData(gridData);
        Label label = new Label(allowedSuffixesComposite, SWT.NONE);
        label.setText("Valid Collection Suffixes:");
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);
        // Created disabled to match the unchecked checkbox; fillEditor enables it when the rule's
        // flag is set.
        allowedSuffixesList = new List(allowedSuffixesComposite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        allowedSuffixesList.setEnabled(false);
        gridData = new GridData();
        gridData.horizontalIndent = 16;
        gridData.widthHint = 100; // don't request much horizontal space
        gridData.heightHint = 100; // The list will fill available space
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        allowedSuffixesList.setLayoutData(gridData);
        allowedSuffixesList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Remove is enabled only while at least one item is selected, and is disabled
                // again when the selection becomes empty.
                removeAllowedSuffixesButton.setEnabled(allowedSuffixesList.getSelectionCount() > 0);
            }
        });

        Composite buttonComposite = new Composite(allowedSuffixesComposite, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonComposite.setLayout(layout);
        // The buttons stay at the top of their cell instead of stretching down beside a tall list.
        gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        buttonComposite.setLayoutData(gridData);

        addAllowedSuffixesButton = new Button(buttonComposite, SWT.PUSH);
        addAllowedSuffixesButton.setText("Add...");
        addAllowedSuffixesButton.setEnabled(false);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        addAllowedSuffixesButton.setLayoutData(gridData);
        addAllowedSuffixesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The new suffix is inserted into the list in order rather than appended.
                addToList(allowedSuffixesList, "Add Allowed Suffix", "Enter the new allowed suffix:");
            }
        });

        removeAllowedSuffixesButton = new Button(buttonComposite, SWT.PUSH);
        removeAllowedSuffixesButton.setText("Remove");
        removeAllowedSuffixesButton.setEnabled(false);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        removeAllowedSuffixesButton.setLayoutData(gridData);
        removeAllowedSuffixesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeFromList(allowedSuffixesList);
            }
        });
    }

    /**
     * Fills in the widgets with the data from the given audit rule.
     * 
     * @param rule
     *            the audit rule to use when populating the editor
     */
    public void fillEditor(AuditRule rule) {
        // Severity is handled by the base class before the rule-specific widgets are filled.
        super.fillEditor(rule);
        if (rule instanceof PluralizeCollectionNamesAuditRule) {
            PluralizeCollectionNamesAuditRule audit = (PluralizeCollectionNamesAuditRule) rule;
            boolean isChecked = audit.getAllowNamesWithSuffix();
            String[] allowedSuffixes = audit.getAllowedSuffixes();

            // The Remove button's enablement is not touched here, so it keeps whatever state it
            // already had.
            allowSuffixesButton.setSelection(isChecked);
            allowedSuffixesList.setEnabled(isChecked);
            addAllowedSuffixesButton.setEnabled(isChecked);
            // setItems replaces every existing item and keeps the rule's order; the list appears
            // sorted only if the rule's array is sorted.
            allowedSuffixesList.setItems(allowedSuffixes);
        }
    }

    /**
     * Updates the given audit rule based its corresponding editor.
     * 
     * @param rule
     *            the audit rule to update
     * 
     * @see #fillEditor
     */
    public void applyChanges(AuditRule rule) {
        super.applyChanges(rule);
        if (rule instanceof PluralizeCollectionNamesAuditRule) {
            PluralizeCollectionNamesAuditRule audit = (PluralizeCollectionNamesAuditRule) rule;
            audit.setAllowNamesWithSuffix(allowSuffixesButton.getSelection());
            // Only the list contents are stored, so suffixes are saved even when the checkbox is
            // unchecked.
            audit.setAllowedSuffixes(allowedSuffixesList.getItems());
        }
    }

    public void restoreDefaults(AuditRule rule) {
        super.restoreDefaults(rule);
        if (rule instanceof PluralizeCollectionNamesAuditRule) {
            PluralizeCollectionNamesAuditRule audit = (PluralizeCollectionNamesAuditRule) rule;
            allowSuffixesButton.setSelection(false);
            allowedSuffixesList.setEnabled(false);
            addAllowedSuffixesButton.setEnabled(false);
            allowedSuffixesList.removeAll();
            // Default suffixes are split on commas and added in the order returned, with no
            // sorting applied.
            String[] suffixes = StringUtilities.splitString(audit.getDefaultAllowedSuffixes(), ",", true); //$NON-NLS-1$
            for (int i = 0; i < suffixes.length; i++) {
                allowedSuffixesList.add(suffixes[i]);
            }
        }
    }

    protected void addToList(final List list, String dialogTitle, String dialogPrompt) {
        // The dialog opens on the list's shell with an empty initial value; the verify listener
        // runs the base identifier check first and then lowercases the typed text, so input such
        // as "List" becomes "list".
        InputPrompter dialog = new InputPrompter(allowedSuffixesList.getShell(), dialogTitle, dialogPrompt, null, "",
                new VerifyIdentifierListener() {
                    public void verifyText(VerifyEvent e) {
                        super.verifyText(e);
                        e.text = e.text.toLowerCase();
                    }
                }) {
            // OK (button index 0) is enabled only for non-empty text that is not already an item
            // of the suffix list.
            protected void validateInput() {
                String userText = getTextFieldContents(0);
                Button okButton = getButton(0);
                okButton
                        .setEnabled(userText.length() > 0 && !contains(allowedSuffixesList.getItems(), userText));
            }

            // Uses exact, case-sensitive equality; because typed text is lowercased, a case-only
            // duplicate of an uppercase item loaded from the rule still passes.
            private boolean contains(String[] allowedSuffixes, String userText) {
                for (int i = 0; i < allowedSuffixes.length; i++) {
                    if (allowedSuffixes[i].equals(userText)) {
                        return true;
                    }
                }
                return false;
            }
        };
        dialog.open();

        String name = dialog.getValue();

        // A null value means no text was returned, and the list is left unchanged.
        if (name == null) {
            return;
        }

        // trim string
        name = name.trim();

        // enforce non-empty user input
        if (name.length() == 0) {
            // Checked after trimming, so input of only spaces becomes "" and nothing is added.
            return;
        }

        // add name to proper "alphabetical" location in list

        String[] items = list.getItems();

        // The new name goes before the first item that compares greater. For example, with items
        // [ies, s], "list" compares greater than "ies" and less than "s", so it is inserted at
        // index 1, giving [ies, list, s].
        for (int i = 0; i < items.length; i++) {
            if (name.compareTo(items[i]) < 0) {
                // add it in the list at the proper index
                list.add(name, i);
                return;
            }
        }
        // add it at the end
        list.add(name);
    }

    protected void removeFromList(List list) {
        // The selected strings are read before anything is removed, so removals do not disturb the
        // items still waiting to be processed.
        String[] items = list.getSelection();
        for (int i = 0; i < items.length; i++) {
            // Removes by value rather than by index, deleting the first item equal to each
            // selected string.
            list.remove(items[i]);
        }
    }
}
