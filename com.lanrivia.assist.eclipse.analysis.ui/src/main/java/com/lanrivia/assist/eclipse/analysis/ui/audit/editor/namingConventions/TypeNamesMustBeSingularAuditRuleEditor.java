/*
 * Provides an SWT panel for editing a list of lowercase, letters-only words that are exempt from
 * the singular type-name rule, together with the rule's severity. createEditor builds the widgets
 * and must run before the other methods, which use them. fillEditor loads the rule's words in
 * sorted order, applyChanges writes the list back, and restoreDefaults empties it. The Add and
 * Remove buttons call addWord and removeWords, which keep the list sorted. The Remove button is
 * enabled only while at least one word is selected.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions.TypeNamesMustBeSingularAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for assigning options to a type names must be singular audit rule.
 */
public class TypeNamesMustBeSingularAuditRuleEditor extends BasicAuditRuleEditor {

    /**
     * Holds the exception words in ascending String order; addWord never inserts a word that is
     * already present.
     */
    List allowedExceptionsList;
    private Button addExceptionButton;
    /**
     * Reset to disabled after every reload, clear or removal, because each of those leaves no
     * selection.
     */
    Button removeExceptionButton;

    public TypeNamesMustBeSingularAuditRuleEditor() {
        super();
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Severity option
        createMultiColumnSeverityEditor(parent, 2);

        // Add the list of allowed exceptions.
        Label label = new Label(parent, SWT.NONE);
        label.setText("Allow the plural words in the following list:");
        GridData data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        // SWT.MULTI allows several words to be selected at once, and removeWords removes all of
        // them.
        allowedExceptionsList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalIndent = 16;
        data.widthHint = 100;
        data.heightHint = 100;
        allowedExceptionsList.setLayoutData(data);
        allowedExceptionsList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int count = allowedExceptionsList.getSelectionCount();
                // Tracks the current selection; deselecting everything gives a count of 0 and
                // disables Remove.
                removeExceptionButton.setEnabled(count > 0);
            }
        });

        // Add button for controls.
        Composite buttons = new Composite(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);

        data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        buttons.setLayoutData(data);

        addExceptionButton = new Button(buttons, SWT.PUSH);
        addExceptionButton.setText("Add...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addExceptionButton.setLayoutData(data);
        addExceptionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addWord();
            }
        });

        removeExceptionButton = new Button(buttons, SWT.PUSH);
        removeExceptionButton.setText("Remove");
        removeExceptionButton.setEnabled(false);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeExceptionButton.setLayoutData(data);
        removeExceptionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeWords();
            }
        });
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        if (auditRule instanceof TypeNamesMustBeSingularAuditRule) {
            TypeNamesMustBeSingularAuditRule rule = (TypeNamesMustBeSingularAuditRule) auditRule;
            // The words are sorted by natural String order, the same order addWord's compareTo
            // uses, so later inserts keep the list ordered.
            String[] allowedExceptions = rule.getAllowedExceptions();
            // sort the array for neatness
            Arrays.sort(allowedExceptions);
            allowedExceptionsList.removeAll();
            allowedExceptionsList.setItems(allowedExceptions);
        }

        // Runs even when the rule is of another type, so Remove always starts out disabled.
        removeExceptionButton.setEnabled(false);
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof TypeNamesMustBeSingularAuditRule) {
            TypeNamesMustBeSingularAuditRule rule = (TypeNamesMustBeSingularAuditRule) auditRule;
            // The words are stored in the order they are shown, which is sorted.
            rule.setAllowedExceptions(allowedExceptionsList.getItems());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // clear the exceptions
        allowedExceptionsList.removeAll();
        removeExceptionButton.setEnabled(false);
    }

    // Add a word to the allowed exception list
    final void addWord() {
        // The verify listener builds the text the field would contain after the edit and rejects
        // the edit if any character is not a letter. For example, with "ab" in the field, typing
        // "C" gives "abC", which is accepted and inserted as "c"; typing "1" is rejected.
        InputPrompter dialog = new InputPrompter(allowedExceptionsList.getShell(), "Add Valid Name", "Enter the name that is to be added:", (String) null, (String) null, new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                String newText;
                if (event.widget instanceof Text) {
                    String oldText = ((Text) event.widget).getText();
                    // Replaces the range from start to end of the old text with the incoming text,
                    // which covers typing, pasting and deleting a selection.
                    newText = (new StringBuffer(oldText.substring(0, event.start))).append(event.text).append(oldText.substring(event.end)).toString();
                } else {
                    newText = event.text;
                }

                int length = newText.length();
                for (int i = 0; i < length; i++) {
                    if (!Character.isLetter(newText.charAt(i))) {
                        event.doit = false;
                        return;
                    }
                }

                // Only the inserted piece is lowercased, because text already in the field was
                // lowercased when it was entered.
                event.text = event.text.toLowerCase();
            }
        }) {
            protected void validateInput() {
                String suffix = getTextFieldContents(0);
                // Button 0 is enabled only for a non-empty word that is not already in the list,
                // which prevents duplicates before OK is pressed.
                getButton(0).setEnabled(suffix.length() > 0 && !contains(allowedExceptionsList.getItems(), suffix));
            }

            private boolean contains(String[] list, String value) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals(value)) return true;
                }
                return false;
            }
        };
        dialog.open();
        String result = dialog.getValue();
        // No value means nothing is added.
        if (result == null) return;
        // Trimming and lowercasing again keeps the list lowercase even if the value did not pass
        // through the filter.
        result = result.trim().toLowerCase();
        if (result.length() == 0) return;

        String[] items = allowedExceptionsList.getItems();
        for (int i = 0; i < items.length; i++) {
            // Finds the first item greater than the new word. For example, with [apple, mouse],
            // "data" compares above "apple" and below "mouse", so it goes in at index 1. An equal
            // item means the word already exists, so nothing is added.
            int order = result.compareTo(items[i]);
            if (order == 0) return;
            if (order < 0) {
                allowedExceptionsList.add(result, i);
                return;
            }
        }
        // The word is larger than every item, or the list is empty, so it goes at the end.
        allowedExceptionsList.add(result);
    }

    // Remove the selected words from the list
    final void removeWords() {
        int[] selectedIndices = allowedExceptionsList.getSelectionIndices();
        // Removes from the highest index down so earlier removals do not shift later ones. With
        // indices [1,3], going forward would remove 1 and then hit the former item 4 at index 3.
        for (int i = selectedIndices.length - 1; i >= 0; i--)
            allowedExceptionsList.remove(selectedIndices[i]);
        removeExceptionButton.setEnabled(false);
    }
}
