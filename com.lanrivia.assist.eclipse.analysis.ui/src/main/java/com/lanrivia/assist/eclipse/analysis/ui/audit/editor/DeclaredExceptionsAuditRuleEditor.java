/*
 * Adds one check box to the disallowed-exceptions editor, mapped to the rule's
 * allow-overridden-exceptions flag. The createBeforeList hook places it above the exception list.
 * Each fill, apply and restore call runs the parent's version first, so the table and severity
 * settings are handled there and only the check box is handled here.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DeclaredExceptionsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a dialog for editing the declared exceptions audit rule.
 */
public class DeclaredExceptionsAuditRuleEditor extends DisallowedExceptionsAuditRuleEditor
{
    protected Button allowOverriddenExceptions;

    /**
     * The parent's createEditor calls this after the severity editor and before the explanation
     * label, which puts the check box above the table. The button must exist before fillEditor or
     * restoreDefaults is called.
     */
    protected void createBeforeList(Composite parent)
    {
        // Create button
        allowOverriddenExceptions = new Button(parent, SWT.CHECK);
        allowOverriddenExceptions.setText("Allow exceptions declared by overridden methods"); //$NON-NLS-1$
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        allowOverriddenExceptions.setLayoutData(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.DisallowedExceptionsAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        // Let the superclass execute.
        super.fillEditor(auditRule);

        // The check box is loaded only from a DeclaredExceptionsAuditRule; for other rule types it
        // keeps its current state.
        if (auditRule instanceof DeclaredExceptionsAuditRule)
        {
            DeclaredExceptionsAuditRule rule = (DeclaredExceptionsAuditRule) auditRule;
            allowOverriddenExceptions.setSelection(rule.getAllowOverriddenExceptions());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.DisallowedExceptionsAuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void applyChanges(AuditRule auditRule)
    {
        // Let the superclass execute.
        super.applyChanges(auditRule);

        if (auditRule instanceof DeclaredExceptionsAuditRule)
        {
            DeclaredExceptionsAuditRule rule = (DeclaredExceptionsAuditRule) auditRule;
            // The flag is written on every apply, so an unticked box turns the allowance off.
            rule.setAllowOverriddenExceptions(allowOverriddenExceptions.getSelection());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.DisallowedExceptionsAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void restoreDefaults(AuditRule auditRule)
    {
        // Let the superclass execute.
        super.restoreDefaults(auditRule);
        // By default, exceptions declared by overridden methods are not allowed. The box is reset
        // without checking the rule's type.
        allowOverriddenExceptions.setSelection(false);
    }
}
