/*
 * Shows only the inherited severity controls for a field-scope audit rule, in a single-column
 * grid. Its fillEditor, applyChanges and restoreDefaults simply run the superclass versions,
 * because the rule exposes no further settings to this editor.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.security.ReduceFieldScopeAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ReduceFieldScopeAuditRuleEditor
    extends BasicAuditRuleEditor
{
    public ReduceFieldScopeAuditRuleEditor() {
        // do nothing
    }

    /**
     * The parent gets a one-column GridLayout before the severity editor is added to it.
     */
    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        // Create the severity editor
        createTwoColumnSeverityEditor(parent);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;

    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        if (auditRule instanceof ReduceFieldScopeAuditRule) {
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof ReduceFieldScopeAuditRule) {
        }
    }

    /**
     * Restores whatever the superclass manages. There are no widgets of this class's own to reset.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
    }
}
