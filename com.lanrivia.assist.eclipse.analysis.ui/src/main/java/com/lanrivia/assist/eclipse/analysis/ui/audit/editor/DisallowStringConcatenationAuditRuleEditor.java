/*
 * Shows three check boxes that relax a string-concatenation rule for constant expressions,
 * exception creation and logging messages, and keeps them in step with a
 * DisallowStringConcatenationAuditRule. createEditor builds the buttons, fillEditor loads them
 * from the rule, applyChanges writes them back, and restoreDefaults clears all three. In each of
 * the last three the superclass runs first.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DisallowStringConcatenationAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DisallowStringConcatenationAuditRuleEditor extends BasicAuditRuleEditor
{
    private Button allowConstantExpressionsCheckBox;
    private Button allowInExceptionCreation;
    private Button allowInLoggingMessages;

    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        createMultiColumnSeverityEditor(parent, 1);

        allowConstantExpressionsCheckBox = new Button(parent, SWT.CHECK);
        // The ampersand makes the next letter the SWT keyboard mnemonic, so the three boxes use C,
        // X and L as shortcuts.
        allowConstantExpressionsCheckBox.setText("Allow &constant expressions");
        allowConstantExpressionsCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        allowInExceptionCreation = new Button(parent, SWT.CHECK);
        allowInExceptionCreation.setText("Allow in e&xception creation");
        allowInExceptionCreation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        allowInLoggingMessages = new Button(parent, SWT.CHECK);
        allowInLoggingMessages.setText("Allow in &logging messages");
        allowInLoggingMessages.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        // For other rule types all three boxes keep their current state.
        if (auditRule instanceof DisallowStringConcatenationAuditRule)
        {
            DisallowStringConcatenationAuditRule rule = (DisallowStringConcatenationAuditRule) auditRule;

            allowConstantExpressionsCheckBox.setSelection(rule.getAllowConstantExpressions());

            allowInExceptionCreation.setSelection(rule.getAllowInExceptionCreation());

            allowInLoggingMessages.setSelection(rule.getAllowInLoggingMessages());
        }
    }

    public void applyChanges(AuditRule auditRule)
    {
        super.applyChanges(auditRule);

        if (auditRule instanceof DisallowStringConcatenationAuditRule)
        {
            DisallowStringConcatenationAuditRule rule = (DisallowStringConcatenationAuditRule) auditRule;
            // Each setter gets the box's current state, so clearing a box switches that allowance
            // off in the rule.
            rule.setAllowConstantExpressions(allowConstantExpressionsCheckBox.getSelection());
            rule.setAllowInExceptionCreation(allowInExceptionCreation.getSelection());
            rule.setAllowInLoggingMessages(allowInLoggingMessages.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule)
    {
        super.restoreDefaults(auditRule);
        // By default concatenation is allowed in none of the three cases. The boxes are reset
        // without checking the rule's type.
        allowConstantExpressionsCheckBox.setSelection(false);
        allowInExceptionCreation.setSelection(false);
        allowInLoggingMessages.setSelection(false);
    }
}
