/*
 * Builds the settings panel for CheckTypeInEqualsAuditRule: a severity control, a heading label,
 * and two indented check boxes, one for getClass() and one for instanceof as accepted ways to
 * check the type. fillEditor copies the rule's two flags into the boxes, applyChanges writes them
 * back, and restoreDefaults allows instanceof but not getClass(). The two boxes are independent,
 * so the editor lets the user tick both or neither. createEditor creates the boxes and must run
 * before the other methods.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors.CheckTypeInEqualsAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckTypeInEqualsAuditRuleEditor extends BasicAuditRuleEditor {

    protected Button allowGetClass;
    protected Button allowInstanceof;

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);
        
        Label listLabel = new Label(parent, SWT.NONE);
        listLabel.setText("Allow any of the following to be used to check the type:");
        listLabel.setLayoutData(new GridData());
        
        allowGetClass = new Button(parent, SWT.CHECK);
        allowGetClass.setText("getClass()");
        // FILL_HORIZONTAL stretches each box across the row, and the indent of 16 sets it in under
        // the label; each box gets its own GridData because SWT layout data must not be shared.
        GridData checkBoxGD = new GridData(GridData.FILL_HORIZONTAL);
        checkBoxGD.horizontalIndent = 16;
        allowGetClass.setLayoutData(checkBoxGD);
        
        allowInstanceof = new Button(parent, SWT.CHECK);
        allowInstanceof.setText("instanceof");
        checkBoxGD = new GridData(GridData.FILL_HORIZONTAL);
        checkBoxGD.horizontalIndent = 16;
        allowInstanceof.setLayoutData(checkBoxGD);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        if (auditRule instanceof CheckTypeInEqualsAuditRule) {
            CheckTypeInEqualsAuditRule editingRule = (CheckTypeInEqualsAuditRule) auditRule;
            // Both flags are copied only for the matching rule type; for a null or other rule the
            // boxes keep their earlier state.
            allowGetClass.setSelection(editingRule.getAllowGetClass());
            allowInstanceof.setSelection(editingRule.getAllowInstanceof());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);
        if (auditRule instanceof CheckTypeInEqualsAuditRule) {
            CheckTypeInEqualsAuditRule editingRule = (CheckTypeInEqualsAuditRule) auditRule;
            editingRule.setAllowGetClass(allowGetClass.getSelection());
            editingRule.setAllowInstanceof(allowInstanceof.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // The defaults accept instanceof but not getClass(), and they reach the rule only when
        // applyChanges runs.
        allowGetClass.setSelection(false);
        allowInstanceof.setSelection(true);
    }

}
