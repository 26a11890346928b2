/*
 * Builds a settings panel with two check boxes for a rule on Date and Time class usage, and moves
 * their state between the widgets and a DateAndTimeUsageAuditRule. createEditor must run first,
 * because fillEditor, applyChanges and restoreDefaults all use the date and time buttons it
 * creates. Each of those three methods passes the rule to the superclass before touching the check
 * boxes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DateAndTimeUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a dialog for editing <code>Date</code> and
 * <code>Time</code> class usage restrictions.
 */
public class DateAndTimeUsageAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Its state mirrors the rule's date flag. It stays null until createEditor runs.
     */
    protected Button date;
    protected Button time;

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
     */
    public void createEditor(Composite parent)
    {
        // Two columns are used and each check box spans both, so each box gets its own full-width
        // row below the two-column severity editor.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);
        createTwoColumnSeverityEditor(parent);

        date = new Button(parent, SWT.CHECK);
        date.setText("Check Date class usage"); //$NON-NLS-1$
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        date.setLayoutData(data);

        time = new Button(parent, SWT.CHECK);
        time.setText("Check Time class usage"); //$NON-NLS-1$
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        time.setLayoutData(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        // A rule of any other type still reaches the superclass, but both check boxes keep their
        // current state.
        if (auditRule instanceof DateAndTimeUsageAuditRule)
        {
            DateAndTimeUsageAuditRule rule = (DateAndTimeUsageAuditRule) auditRule;
            date.setSelection(rule.getDate());
            time.setSelection(rule.getTime());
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

        // For any other rule type, only the superclass part is applied.
        if (auditRule instanceof DateAndTimeUsageAuditRule)
        {
            DateAndTimeUsageAuditRule rule = (DateAndTimeUsageAuditRule) auditRule;
            rule.setDate(date.getSelection());
            rule.setTime(time.getSelection());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void restoreDefaults(AuditRule auditRule)
    {
        // Unlike fill and apply, this method does no type check: both boxes are ticked whatever
        // rule is passed.
        super.restoreDefaults(auditRule);
        date.setSelection(true);
        time.setSelection(true);
    }
}
