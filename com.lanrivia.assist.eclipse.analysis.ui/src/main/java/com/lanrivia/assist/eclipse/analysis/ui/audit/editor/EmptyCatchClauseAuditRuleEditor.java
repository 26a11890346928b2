/*
 * Shows one check box that decides whether a catch clause containing comments counts as non-empty,
 * and keeps it in step with an EmptyCatchClauseAuditRule. createEditor must run before fill, apply
 * or restore, because they use the button. Each of those three calls the superclass first.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.EmptyCatchClauseAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a dialog for editing the allow user comments audit rule.
 */
public class EmptyCatchClauseAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Mirrors the rule's allows-comment-only flag. Ticked means a catch clause that holds comments
     * is not treated as empty.
     */
    protected Button commentAllowedForCode;

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
     */
    public void createEditor(Composite parent)
    {
        // In one column, the one-column severity editor and the check box each take a full row.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        createOneColumnSeverityEditor(parent);

        // Create button.
        commentAllowedForCode = new Button(parent, SWT.CHECK);
        commentAllowedForCode.setText("Catch clauses containing comments are not empty"); //$NON-NLS-1$
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        commentAllowedForCode.setLayoutData(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        // For any other rule type the check box keeps its previous state.
        if (auditRule instanceof EmptyCatchClauseAuditRule)
        {
            EmptyCatchClauseAuditRule rule = (EmptyCatchClauseAuditRule) auditRule;
            commentAllowedForCode.setSelection(rule.getAllowsCommentOnly());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void applyChanges(AuditRule auditRule)
    {
        super.applyChanges(auditRule);

        if (auditRule instanceof EmptyCatchClauseAuditRule)
        {
            EmptyCatchClauseAuditRule rule = (EmptyCatchClauseAuditRule) auditRule;
            // The flag is written on every call, so an unticked box turns it off in the rule.
            rule.setAllowsCommentOnly(commentAllowedForCode.getSelection());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void restoreDefaults(AuditRule auditRule)
    {
        super.restoreDefaults(auditRule);
        // By default a catch clause with only comments still counts as empty. The box is reset
        // without checking the rule's type.
        commentAllowedForCode.setSelection(false);
    }
}
