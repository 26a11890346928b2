/*
 * Edits two allowances of an instance-field audit rule, for protected and for package-visible
 * non-final fields, through check boxes under the inherited severity controls. fillEditor copies
 * the rule's two flags into the boxes, applyChanges copies them back, and restoreDefaults clears
 * the boxes. Each override calls the superclass first and handles the flags only for an
 * InstanceFieldSecurityAuditRule. createEditor must run before the other three methods, since they
 * dereference the buttons it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.InstanceFieldSecurityAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class InstanceFieldSecurityAuditRuleEditor
    extends BasicAuditRuleEditor
{

    /**
     * Paired with the rule's getAllowProtected and setAllowProtected. It is null until
     * createEditor runs.
     */
    protected Button allowProtected;
    protected Button allowPackage;

    public InstanceFieldSecurityAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the protected non-final instance fields button
        createTwoColumnSeverityEditor(parent);
        allowProtected = new Button(parent, SWT.CHECK);
        allowProtected.setText("Allow non-final instance fields that have protected visibility");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning two columns gives this box a full row of the grid.
        data.horizontalSpan = 2;
        allowProtected.setLayoutData(data);

        // Create the package non-final instance fields button
        allowPackage = new Button(parent, SWT.CHECK);
        allowPackage.setText("Allow non-final instance fields that have package visibility");
        // A new GridData is created because a layout data object must not be shared between
        // controls.
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        allowPackage.setLayoutData(data);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // Other rule types leave both boxes as they were.
        if (auditRule instanceof InstanceFieldSecurityAuditRule) {
            InstanceFieldSecurityAuditRule rule = (InstanceFieldSecurityAuditRule)auditRule;
            allowProtected.setSelection(rule.getAllowProtected());
            allowPackage.setSelection(rule.getAllowPackage());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof InstanceFieldSecurityAuditRule) {
            InstanceFieldSecurityAuditRule rule = (InstanceFieldSecurityAuditRule)auditRule;
            rule.setAllowProtected(allowProtected.getSelection());
            rule.setAllowPackage(allowPackage.getSelection());
        }
    }

    /**
     * Only the boxes are cleared here. The rule stores false for both allowances when applyChanges
     * is called later.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Reset default values
        allowProtected.setSelection(false);
        allowPackage.setSelection(false);
    }
}
