/*
 * Edits the two boolean options of an applet-field audit rule through a pair of check boxes placed
 * below the inherited severity controls. fillEditor copies the rule's flags into the boxes,
 * applyChanges copies the box states back, and restoreDefaults clears both boxes without touching
 * these flags on the rule. Each method defers to the superclass first and acts only when the rule
 * has the matching type. createEditor must run before all of them, since they use the buttons it
 * assigns.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.AppletFieldSecurityAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AppletFieldSecurityAuditRuleEditor
    extends BasicAuditRuleEditor
{
    /**
     * Check box that mirrors the rule's non-final-fields flag. It is null until createEditor runs.
     */
    protected Button allowNonFinalFieldsButton;
    protected Button allowStaticFieldsButton;

    public AppletFieldSecurityAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the severity editor to span two columns
        createTwoColumnSeverityEditor(parent);

        // Create the 'allow non-final fields' button
        allowNonFinalFieldsButton = new Button(parent, SWT.CHECK);
        allowNonFinalFieldsButton.setText("Allow non final fields");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // A horizontalSpan of 2 makes the check box fill a whole row of the two-column grid
        // instead of a single cell.
        data.horizontalSpan = 2;
        allowNonFinalFieldsButton.setLayoutData(data);

        // Create the 'allow static fields' button
        allowStaticFieldsButton = new Button(parent, SWT.CHECK);
        allowStaticFieldsButton.setText("Allow static fields");
        // The second box gets a new GridData because SWT layout data must not be shared between
        // controls.
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        allowStaticFieldsButton.setLayoutData(data);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // When the rule is of another type, both boxes keep their earlier state.
        if (auditRule instanceof AppletFieldSecurityAuditRule) {

            AppletFieldSecurityAuditRule rule = (AppletFieldSecurityAuditRule)auditRule;
            allowNonFinalFieldsButton.setSelection(rule.getAllowNonFinalFields());
            allowStaticFieldsButton.setSelection(rule.getAllowStaticFields());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof AppletFieldSecurityAuditRule) {
            AppletFieldSecurityAuditRule rule = (AppletFieldSecurityAuditRule)auditRule;
            rule.setAllowNonFinalFields(allowNonFinalFieldsButton.getSelection());
            rule.setAllowStaticFields(allowStaticFieldsButton.getSelection());
        }
    }

    /**
     * Clearing the boxes is all this method does. The rule's flags change only if applyChanges
     * runs afterwards, which then stores false for both.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Reset default values
        allowNonFinalFieldsButton.setSelection(false);
        allowStaticFieldsButton.setSelection(false);
    }
}
