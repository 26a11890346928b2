/*
 * Builds the settings editor for a spelling audit rule: a severity editor, a checkbox that turns
 * pattern exclusion on or off, and a list of exclusion patterns with New, Edit and Remove buttons.
 * fillEditor copies the rule's settings into these widgets, applyChanges writes the widget state
 * back, and restoreDefaults reloads the default patterns. updateButtons keeps the list and buttons
 * enabled only when they make sense. createEditor must run before the other methods, because they
 * use the widgets it creates. Pattern handling applies only to rules that implement
 * ISpellCheckAuditRule.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.ISpellCheckAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Provides the general layout for the entire editor.
 */
public class SpellCheckAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Checkbox whose state gates the list and buttons in updateButtons and is written to the
     * rule's ignore flag.
     */
    protected Button ignoreWordsMatchingPatterns;

    /**
     * Pattern strings as shown; applyChanges turns these items, in list order, into the rule's
     * ExclusionPattern array.
     */
    protected List exclusionList;
    protected Button addExclusionButton;
    protected Button editExclusionButton;
    protected Button removeExclusionButton;

    /**
     * Create the layout of the main editor dialog.
     */
    public void createEditor(final Composite parent) {
        parent.setLayout(new GridLayout());

        this.createMultiColumnSeverityEditor(parent, 1);
        this.createExclusionListEditor(parent, 1);
    }

    /**
     * Manages the exclusion pattern exclusionList.
     */
    protected void createExclusionListEditor(final Composite parent, final int span) {
        ignoreWordsMatchingPatterns = new Button(parent, SWT.CHECK);
        ignoreWordsMatchingPatterns.setText("Ignore words matching the patterns:");
        GridData data = new GridData();
        data.horizontalSpan = span;
        ignoreWordsMatchingPatterns.setLayoutData(data);
        ignoreWordsMatchingPatterns.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
            }
        });

        Composite listEditor = new Composite(parent, SWT.NONE);
        data = new GridData(GridData.FILL_BOTH);
        // Indents the list block by 16 pixels so it sits under the checkbox it depends on.
        data.horizontalIndent = 16;
        data.horizontalSpan = span;
        listEditor.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        listEditor.setLayout(layout);

        // SWT.SINGLE allows at most one selected item, which the Edit and Remove handlers rely on.
        exclusionList = new List(listEditor, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 100;
        data.heightHint = 100;
        exclusionList.setLayoutData(data);
        exclusionList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
            }
        });

        Composite buttons = new Composite(listEditor, SWT.NONE);
        data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        buttons.setLayoutData(data);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);

        addExclusionButton = new Button(buttons, SWT.PUSH);
        addExclusionButton.setText("&New...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        addExclusionButton.setLayoutData(data);
        addExclusionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // No initial text and no validator, so any text, including an empty one, is
                // accepted. getValue returns null when the dialog is cancelled.
                InputDialog dialog = new InputDialog(
                    exclusionList.getShell(), "Add Ignored Word Pattern", "Enter a pattern matching words to be ignored:", null, null);
                dialog.open();
                String result = dialog.getValue();
                if (result != null) {
                    addPattern(result);
                    updateButtons();
                }
            }
        });

        editExclusionButton = new Button(buttons, SWT.PUSH);                // Edit
        editExclusionButton.setText("&Edit...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        editExclusionButton.setLayoutData(data);
        // Starts disabled; updateButtons enables it once an item is selected and the checkbox is
        // ticked.
        editExclusionButton.setEnabled(false);
        editExclusionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                int index = exclusionList.getSelectionIndex();
                InputDialog dialog = new InputDialog(
                    exclusionList.getShell(), "Edit Ignored Word Pattern",
                    "Edit the pattern:", exclusionList.getItem(index), null);
                dialog.open();
                String result = dialog.getValue();
                if (result != null) {
                    // The old entry is removed and the new text is reinserted by addPattern at its
                    // sorted position, so an edit can move the item.
                    exclusionList.remove(index);
                    addPattern(result);
                }
            }
        });

        removeExclusionButton = new Button(buttons, SWT.PUSH);              // Remove
        removeExclusionButton.setText("&Remove");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        removeExclusionButton.setLayoutData(data);
        removeExclusionButton.setEnabled(false);
        removeExclusionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                int[] indexes = exclusionList.getSelectionIndices();
                // Removes from the highest index down, so each removal leaves the indices still to
                // be removed unchanged.
                for (int i = indexes.length - 1; i >= 0; i--) {
                    exclusionList.remove(indexes[i]);
                }
                exclusionList.deselectAll();
                updateButtons();
            }
        });
    }


    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        if (auditRule instanceof ISpellCheckAuditRule) {
            ISpellCheckAuditRule spellCheckRule = (ISpellCheckAuditRule)auditRule;
            // Loaded items use add, not addPattern, so they appear in the order the rule returns
            // them.
            ignoreWordsMatchingPatterns.setSelection(spellCheckRule.getIgnoreWordsMatchingPattern());

            ExclusionPattern[] patterns = spellCheckRule.getExclusionPatterns();
            for (int i = 0; i < patterns.length; i++) {
                exclusionList.add(patterns[i].getPattern());
            }
        }

        // Runs for every rule type, so button state always matches the checkbox.
        updateButtons();
    }


    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof ISpellCheckAuditRule) {
            ISpellCheckAuditRule spellCheckRule = (ISpellCheckAuditRule)auditRule;
            spellCheckRule.setIgnoreWordsMatchingPattern(ignoreWordsMatchingPatterns.getSelection());

            // One ExclusionPattern per list item, in displayed order; an empty list stores an
            // empty array.
            String[] patternStrings = exclusionList.getItems();
            int n = patternStrings.length;
            ExclusionPattern[] patterns = new ExclusionPattern[n];
            for (int i = 0; i < n; i++) {
                patterns[i] = new ExclusionPattern(patternStrings[i]);
            }
            spellCheckRule.setExcludedWords(patterns);
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Set before the type check, so the checkbox is ticked for any rule.
        ignoreWordsMatchingPatterns.setSelection(true);

        if (auditRule instanceof ISpellCheckAuditRule) {
            ISpellCheckAuditRule spellCheckRule = (ISpellCheckAuditRule)auditRule;
            // Clears the list first so that only the defaults remain.
            exclusionList.removeAll();
            ExclusionPattern[] patterns = spellCheckRule.getDefaultExclusionPatterns();
            for (int i = 0; i < patterns.length; i++) {
                exclusionList.add(patterns[i].getPattern());
            }
        }

        updateButtons();
    }


    protected void updateButtons() {
        // With the box ticked and nothing selected (index -1), only the list and New are enabled.
        // Selecting an item also enables Edit and Remove, and unticking the box disables all four.
        boolean isEnabled = ignoreWordsMatchingPatterns.getSelection();
        if (isEnabled) {
            int index = exclusionList.getSelectionIndex();
            exclusionList.setEnabled(true);
            addExclusionButton.setEnabled(true);
            editExclusionButton.setEnabled(index >= 0);
            removeExclusionButton.setEnabled(index >= 0);
        } else {
            exclusionList.setEnabled(false);
            addExclusionButton.setEnabled(false);
            editExclusionButton.setEnabled(false);
            removeExclusionButton.setEnabled(false);
        }
    }

    /**
     * Ensures that the list retains a sort on the underlying strings.
     */
    protected void addPattern(String pattern) {
        // Inserts before the first item that sorts after the new one, using case-sensitive
        // String.compareTo, and selects it. Adding "b" to [a, c] puts it at index 1. Uppercase
        // sorts before lowercase, so "XML" lands before "alt". An equal existing item stays ahead
        // of the new one, and an item that sorts last is appended at index n.
        String[] patterns = exclusionList.getItems();
        int n = patterns.length;
        for (int i = 0; i < n; i++) {
            if (pattern.compareTo(patterns[i]) < 0) {
                exclusionList.add(pattern, i);
                exclusionList.select(i);
                return;
            }
        }
        exclusionList.add(pattern);
        exclusionList.select(n);
    }
}
