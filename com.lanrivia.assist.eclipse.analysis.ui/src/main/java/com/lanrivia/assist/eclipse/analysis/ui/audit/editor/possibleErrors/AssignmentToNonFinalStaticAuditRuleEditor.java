/*
 * Builds the settings panel for AssignmentToNonFinalStaticAuditRule: a severity control, a box
 * that limits checking to constructors, and an indented box that allows prefix and postfix
 * operators there. The second box is enabled only while the first is ticked, and
 * updateOnlyCheckConstructor keeps that rule in force after a user click, after fillEditor loads a
 * rule and after restoreDefaults resets both boxes. applyChanges writes both selections back into
 * the rule. createEditor builds the boxes, so it has to run before any other method.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors.AssignmentToNonFinalStaticAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AssignmentToNonFinalStaticAuditRuleEditor extends
        BasicAuditRuleEditor {

    protected Button onlyCheckConstructors;
    protected Button allowPrefixPostfix;
    
    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        
        createMultiColumnSeverityEditor(parent, 1);
        
        // An indent of 0 against 20 for the next box lays the second option out visibly nested
        // under the one it depends on.
        onlyCheckConstructors = createCheckbox(parent, 0, "Only check constructors");
        
        allowPrefixPostfix = createCheckbox(parent, 20, "Allow prefix and postfix operators in constructors");
        
        // Without this listener, ticking or clearing the first box would leave the second box's
        // enabled state stale until the next fill or reset.
        onlyCheckConstructors.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateOnlyCheckConstructor();
            }
        });
    }
    
    /**
     * Makes a check box that stretches across the row, shifted right by indent pixels; the caller
     * keeps the returned button to read and set it later.
     */
    protected Button createCheckbox(Composite parent, int indent, String text) {
        Button checkbox = new Button(parent, SWT.CHECK);
        checkbox.setText(text);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = indent;
        checkbox.setLayoutData(gridData);
        return checkbox;
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        if (auditRule instanceof AssignmentToNonFinalStaticAuditRule) {
            AssignmentToNonFinalStaticAuditRule editingRule = (AssignmentToNonFinalStaticAuditRule) auditRule;
            onlyCheckConstructors.setSelection(editingRule.getOnlyCheckConstructors());
            allowPrefixPostfix.setSelection(editingRule.getAllowPrefixPostfix());
            // The enabled state is refreshed after both selections are loaded; setSelection alone
            // sends no selection event, so the listener above would not do it.
            updateOnlyCheckConstructor();
        }
    }

    /**
     * Disabling only greys the box out and leaves its tick in place, so applyChanges still writes
     * the stored allowPrefixPostfix value even while constructors-only checking is off.
     */
    protected void updateOnlyCheckConstructor() {
        if ( onlyCheckConstructors.getSelection() ) {
            allowPrefixPostfix.setEnabled(true);
        } else {
            allowPrefixPostfix.setEnabled(false);
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);
        if (auditRule instanceof AssignmentToNonFinalStaticAuditRule) {
            AssignmentToNonFinalStaticAuditRule editingRule = (AssignmentToNonFinalStaticAuditRule) auditRule;
            editingRule.setOnlyCheckConstructors(onlyCheckConstructors.getSelection());
            editingRule.setAllowPrefixPostfix(allowPrefixPostfix.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // Both boxes are cleared by default, and the update call then disables the prefix and
        // postfix box to match.
        onlyCheckConstructors.setSelection(false);
        allowPrefixPostfix.setSelection(false);
        updateOnlyCheckConstructor();
    }

}
