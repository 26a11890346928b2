/*
 * Lets the user set two allowances of an inner-class audit rule with check boxes shown under the
 * inherited severity controls. The rule's values reach the boxes through fillEditor and go back
 * through applyChanges, and restoreDefaults unticks both boxes. Each of these calls the superclass
 * first, and the rule-specific step runs only for an AvoidInnerClassesSecurityAuditRule.
 * createEditor has to be called before them, because it assigns the two buttons they read and
 * write.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.AvoidInnerClassesSecurityAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AvoidInnerClassesSecurityAuditRuleEditor
    extends BasicAuditRuleEditor
{
    /**
     * Mirrors the rule's private-inner-class allowance. It stays null until createEditor runs.
     */
    protected Button allowPrivateInnerClassesButton;
    protected Button allowAnonymousClassesButton;

    public AvoidInnerClassesSecurityAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the severity editor to span two columns
        createTwoColumnSeverityEditor(parent);

        // Create the 'allow private inner classes' button
        allowPrivateInnerClassesButton = new Button(parent, SWT.CHECK);
        allowPrivateInnerClassesButton.setText("Allow private inner classes");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning both columns puts each check box on its own full row of the grid.
        data.horizontalSpan = 2;
        allowPrivateInnerClassesButton.setLayoutData(data);

        // Create the 'allow anonymous classes' button
        allowAnonymousClassesButton = new Button(parent, SWT.CHECK);
        allowAnonymousClassesButton.setText("Allow anonymous classes");
        // A separate GridData object is required for each control, so a new one replaces the
        // reference used above.
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        allowAnonymousClassesButton.setLayoutData(data);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // Any other rule type leaves both boxes untouched.
        if (auditRule instanceof AvoidInnerClassesSecurityAuditRule) {

            AvoidInnerClassesSecurityAuditRule rule = (AvoidInnerClassesSecurityAuditRule)auditRule;
            allowPrivateInnerClassesButton.setSelection(rule.getAllowPrivateInnerClasses());
            allowAnonymousClassesButton.setSelection(rule.getAllowAnonymousClasses());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof AvoidInnerClassesSecurityAuditRule) {
            AvoidInnerClassesSecurityAuditRule rule = (AvoidInnerClassesSecurityAuditRule)auditRule;
            rule.setAllowPrivateInnerClasses(allowPrivateInnerClassesButton.getSelection());
            rule.setAllowAnonymousClasses(allowAnonymousClassesButton.getSelection());
        }
    }

    /**
     * Both boxes end up unticked. The rule itself keeps its values until applyChanges copies false
     * into both allowances.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Reset default values
        allowPrivateInnerClassesButton.setSelection(false);
        allowAnonymousClassesButton.setSelection(false);
    }
}
