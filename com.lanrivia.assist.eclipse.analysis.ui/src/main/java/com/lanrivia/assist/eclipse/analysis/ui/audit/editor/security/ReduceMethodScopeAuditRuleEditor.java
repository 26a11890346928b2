/*
 * Adds one check box, for ignoring constructors, below the inherited severity controls of a
 * method-scope audit rule. fillEditor copies the rule's flag into the box, applyChanges writes it
 * back, and restoreDefaults unticks the box. Each override calls the superclass first, and the
 * flag is handled only for a ReduceMethodScopeAuditRule. createEditor must run first, because the
 * other methods use the button it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.ReduceMethodScopeAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ReduceMethodScopeAuditRuleEditor
    extends BasicAuditRuleEditor
{
    /**
     * Mirrors getIgnoreConstructor and setIgnoreConstructor. It is null until createEditor assigns
     * it.
     */
    protected Button ignoreConstructorButton;

    public ReduceMethodScopeAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        // Create the severity editor
        createTwoColumnSeverityEditor(parent);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;

        // Create the 'ignoreConstructorButton' button
        ignoreConstructorButton = new Button(parent, SWT.CHECK);
        ignoreConstructorButton.setText("Ignore constructors");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        ignoreConstructorButton.setLayoutData(data);

    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // For another rule type, the box keeps its previous state.
        if (auditRule instanceof ReduceMethodScopeAuditRule) {
            ReduceMethodScopeAuditRule rule = (ReduceMethodScopeAuditRule)auditRule;
            ignoreConstructorButton.setSelection(rule.getIgnoreConstructor());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof ReduceMethodScopeAuditRule) {
            ReduceMethodScopeAuditRule rule = (ReduceMethodScopeAuditRule)auditRule;
            rule.setIgnoreConstructor(ignoreConstructorButton.getSelection());
        }
    }

    /**
     * Unticks the box only. The rule's flag becomes false only if applyChanges runs afterwards.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Reset default values
        ignoreConstructorButton.setSelection(false);
    }
}
