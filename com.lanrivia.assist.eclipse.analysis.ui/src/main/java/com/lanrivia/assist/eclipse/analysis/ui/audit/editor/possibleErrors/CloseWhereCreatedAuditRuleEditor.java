/*
 * Builds the settings panel for CloseWhereCreatedAuditRule: a severity control, a check box that
 * requires close to be invoked within a finally block, and a type list of the instances that must
 * be closed. The type list itself is handled by AuditRuleWithCheckedTypeListEditor through the
 * super calls, and this class adds only the finally box. restoreDefaults ticks that box.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors.CloseWhereCreatedAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithCheckedTypeListEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CloseWhereCreatedAuditRuleEditor 
		extends AuditRuleWithCheckedTypeListEditor {

    protected Button closeMustBeInFinally;

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);
        
        // The box is created before the type list, so it sits between the severity control and the
        // list in the one-column grid.
        closeMustBeInFinally = new Button(parent, SWT.CHECK);
        closeMustBeInFinally.setText("The close method must be invoked within a finally block");
        closeMustBeInFinally.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createTypeListEditor(parent, 1, "Require close for instances of:");
        
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        if (auditRule instanceof CloseWhereCreatedAuditRule) {
            CloseWhereCreatedAuditRule editingRule = (CloseWhereCreatedAuditRule) auditRule;
            // Copies the flag only for the matching rule type; a null or other rule leaves the box
            // unchanged.
            closeMustBeInFinally.setSelection(editingRule.getCloseMustBeInFinally());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);
        if (auditRule instanceof CloseWhereCreatedAuditRule) {
            CloseWhereCreatedAuditRule editingRule = (CloseWhereCreatedAuditRule) auditRule;
            editingRule.setCloseMustBeInFinally(closeMustBeInFinally.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // By default the close call must be inside a finally block; the rule sees this only after
        // applyChanges.
        closeMustBeInFinally.setSelection(true);
    }

}
