/*
 * Configures a rule about the instanceof operator with two independent check boxes, one for use
 * with interfaces and one for use inside equals(Object). Their state is copied to and from a
 * DisallowInstanceofAuditRule. createEditor lays everything out in one column under the severity
 * editor and must run before the other methods, which read and write the two buttons. fillEditor
 * and applyChanges touch the check boxes only when the rule has that type, after the superclass
 * has handled its part.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DisallowInstanceofAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Allows the user to specify whether the rule command (e.g. instanceof) should
 * be allowed when using objects that have an interface relationship. Also
 * allows the user to specify whether the command should be allowed in
 * <code>equals(Object)</code> methods.
 */
public class DisallowInstanceofAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Mirrors the rule's allow-interfaces flag. It is set by createEditor and is null before that.
     */
    private Button allowInterfaces;
    private Button allowInEquals;

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
     */
    public void createEditor(Composite parent)
    {
        // One column with FILL_HORIZONTAL data puts each check box on its own row, stretched to
        // the panel width. The severity editor is given the same column count of 1.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        createMultiColumnSeverityEditor(parent, 1);

        // Setup allow interfaces button.
        allowInterfaces = new Button(parent, SWT.CHECK);
        allowInterfaces.setText("Allow \"instanceof\" to be used with interfaces"); //$NON-NLS-1$
        allowInterfaces.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Setup allow in equals button.
        allowInEquals = new Button(parent, SWT.CHECK);
        allowInEquals.setText("Allow \"instanceof\" to be used in equals(Object)"); //$NON-NLS-1$
        allowInEquals.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        // A rule of another type leaves both check boxes as they were.
        if (auditRule instanceof DisallowInstanceofAuditRule)
        {
            DisallowInstanceofAuditRule rule = (DisallowInstanceofAuditRule) auditRule;
            allowInterfaces.setSelection(rule.getAllowInterfaces());
            allowInEquals.setSelection(rule.getAllowInEquals());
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

        if (auditRule instanceof DisallowInstanceofAuditRule)
        {
            // Both flags are written on every call, so an unticked box turns the matching
            // allowance off on the rule.
            DisallowInstanceofAuditRule rule = (DisallowInstanceofAuditRule) auditRule;
            rule.setAllowInterfaces(allowInterfaces.getSelection());
            rule.setAllowInEquals(allowInEquals.getSelection());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void restoreDefaults(AuditRule auditRule)
    {
        // Defaults allow instanceof with interfaces but not in equals(Object). Both are set
        // whatever the rule's type.
        super.restoreDefaults(auditRule);
        allowInterfaces.setSelection(true);
        allowInEquals.setSelection(false);
    }
}
