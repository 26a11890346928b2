/*
 * Presents three check boxes for the options of a cloneable-usage audit rule, below the inherited
 * severity controls. fillEditor reads the three flags from the rule into the boxes and
 * applyChanges writes the box states back in the same order, while restoreDefaults only resets the
 * boxes. Every override calls the superclass first and handles the three flags only for an
 * EnforceCloneableUsageAuditRule. createEditor must come first, because the other methods use the
 * buttons it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.EnforceCloneableUsageAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EnforceCloneableUsageCodeAuditorEditor
    extends BasicAuditRuleEditor
{
    /**
     * Each of the three buttons stands for one boolean on the rule. All three stay null until
     * createEditor assigns them.
     */
    protected Button throwOnlyCloneNotSupportedException;
    protected Button enforceForAbstractTypes;
    protected Button requireCloneFinal;

    public EnforceCloneableUsageCodeAuditorEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the severity editor spanning both columns
        createTwoColumnSeverityEditor(parent);

        // Create the throwOnlyCloneNotSupportedException rule
        throwOnlyCloneNotSupportedException = new Button(parent, SWT.CHECK);
        throwOnlyCloneNotSupportedException.setText("Clone should only throw a CloneNotSupportedException");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Every check box spans both columns, so the three boxes stack in full-width rows.
        data.horizontalSpan = 2;
        throwOnlyCloneNotSupportedException.setLayoutData(data);

        // Create the enforceForAbstractTypes rule
        enforceForAbstractTypes = new Button(parent, SWT.CHECK);
        enforceForAbstractTypes.setText("Enforce for abstract classes");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        enforceForAbstractTypes.setLayoutData(data);

        // A new GridData is made below for this box too, since one layout data object must not
        // serve two controls.
        requireCloneFinal = new Button(parent, SWT.CHECK);
        requireCloneFinal.setText("Require clone to be final");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        requireCloneFinal.setLayoutData(data);

    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // For any other rule type, all three boxes keep their previous state.
        if (auditRule instanceof EnforceCloneableUsageAuditRule) {
            EnforceCloneableUsageAuditRule rule = (EnforceCloneableUsageAuditRule)auditRule;
            throwOnlyCloneNotSupportedException.setSelection(rule.getThrowOnlyCloneNotSupportedException());
            enforceForAbstractTypes.setSelection(rule.getEnforceForAbstractTypes());
            requireCloneFinal.setSelection(rule.getRequireCloneFinal());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof EnforceCloneableUsageAuditRule) {
            EnforceCloneableUsageAuditRule rule = (EnforceCloneableUsageAuditRule)auditRule;
            rule.setThrowOnlyCloneNotSupportedException(throwOnlyCloneNotSupportedException.getSelection());
            rule.setEnforceForAbstractTypes(enforceForAbstractTypes.getSelection());
            rule.setRequireCloneFinal(requireCloneFinal.getSelection());
        }
    }

    /**
     * This is the only editor in this set whose defaults tick boxes. For example, restoreDefaults
     * followed by applyChanges stores true for throw-only, true for abstract types and false for
     * require-final on the rule.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Reset the default values
        throwOnlyCloneNotSupportedException.setSelection(true);
        enforceForAbstractTypes.setSelection(true);
        requireCloneFinal.setSelection(false);

    }
}
