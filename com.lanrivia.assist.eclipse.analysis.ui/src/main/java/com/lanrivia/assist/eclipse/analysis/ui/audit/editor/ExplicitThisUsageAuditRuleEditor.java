/*
 * Configures a rule about explicit "this" in field references with two radio buttons: warn when
 * "this" is present, or warn when it is absent. fillEditor reads only the rule's present flag and
 * selects the matching button. applyChanges writes the present flag from the first button and the
 * absent flag as its opposite. Each method runs the superclass version first, and createEditor
 * must be called before the others.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ExplicitThisUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Provides a dialog for editing explicit use of this keyword audit rules.
 */
public class ExplicitThisUsageAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Only checkThisPresent's state is ever read back. fillEditor and restoreDefaults set
     * checkThisAbsent to its inverse.
     */
    protected Button checkThisAbsent, checkThisPresent;

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
     */
    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        createOneColumnSeverityEditor(parent);

        // Create label.
        Label label = new Label(parent, SWT.NONE);
        label.setText("Check for the keyword \"this\" in field references"); //$NON-NLS-1$
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        label.setLayoutData(data);

        // Create radio button.
        checkThisPresent = new Button(parent, SWT.RADIO);
        checkThisPresent.setText("Warn if \"this\" is present"); //$NON-NLS-1$
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 16;
        checkThisPresent.setLayoutData(data);

        // Create radio button.
        checkThisAbsent = new Button(parent, SWT.RADIO);
        checkThisAbsent.setText("Warn if \"this\" is absent"); //$NON-NLS-1$
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 16;
        checkThisAbsent.setLayoutData(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        if (auditRule instanceof ExplicitThisUsageAuditRule)
        {
            ExplicitThisUsageAuditRule rule = (ExplicitThisUsageAuditRule) auditRule;
            // The absent button is set to the inverse of the present flag instead of being read
            // from the rule, so exactly one button is selected after filling.
            boolean present = rule.getExplicitThisUsagePresent();
            checkThisPresent.setSelection(present);
            checkThisAbsent.setSelection(!present);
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

        if (auditRule instanceof ExplicitThisUsageAuditRule)
        {
            ExplicitThisUsageAuditRule rule = (ExplicitThisUsageAuditRule) auditRule;
            // Both flags come from the present button alone. For example, selecting "absent" makes
            // present false and absent true.
            rule.setExplicitThisUsagePresent(checkThisPresent.getSelection());
            rule.setExplicitThisUsageAbsent(!checkThisPresent.getSelection());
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
        // By default the rule warns when "this" is present. The buttons are reset without checking
        // the rule's type.
        checkThisPresent.setSelection(true);
        checkThisAbsent.setSelection(false);
    }
}
