/*
 * Builds an SWT form for a type-depth audit rule and moves its maximum depth between the rule and
 * a text field. The host must call createEditor before fillEditor, applyChanges or
 * restoreDefaults, because all three use the Text it assigns. Each override runs the superclass
 * version first and then handles only the depth, and only for a TypeDepthAuditRule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.programComplexity;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.programComplexity.TypeDepthAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TypeDepthAuditRuleEditor
    extends BasicAuditRuleEditor
{

    /**
     * Text copy of the rule's maximum depth, shared by all four methods. It is null until
     * createEditor assigns it.
     */
    protected Text maxTypeDepth;

    public TypeDepthAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the severity editor
        createTwoColumnSeverityEditor(parent);

        // Create the maximum type depth editor
        Label label = new Label(parent, SWT.NONE);
        label.setText("Maximum type depth");
        label.setLayoutData(new GridData());
        maxTypeDepth = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // FILL_HORIZONTAL lets the field stretch across the second column while the label keeps
        // its natural width.
        maxTypeDepth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        maxTypeDepth.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // For any other rule type the field is left unchanged, so it can still show a value from
        // an earlier rule.
        if (auditRule instanceof TypeDepthAuditRule) {
            TypeDepthAuditRule rule = (TypeDepthAuditRule)auditRule;
            maxTypeDepth.setText(Integer.toString(rule.getMaxTypeDepth()));
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof TypeDepthAuditRule) {
            TypeDepthAuditRule rule = (TypeDepthAuditRule)auditRule;
            // Empty text keeps the current depth. Out-of-int-range text throws
            // NumberFormatException here, after super.applyChanges has already run.
            if (maxTypeDepth.getText().length() > 0)
                rule.setMaxTypeDepth(Integer.parseInt(maxTypeDepth.getText()));
        }
    }

    /**
     * Writes "2" into the field only. The rule's depth becomes 2 only if applyChanges runs
     * afterwards.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Set the max depth to 2 by default
        maxTypeDepth.setText("2");
    }
}
