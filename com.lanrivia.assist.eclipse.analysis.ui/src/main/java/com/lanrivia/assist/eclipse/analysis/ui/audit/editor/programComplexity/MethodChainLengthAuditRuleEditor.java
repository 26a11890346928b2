/*
 * Builds an SWT form for a method-chain-length audit rule and moves its maximum chain length
 * between the rule and a text field. The host must call createEditor first, since fillEditor,
 * applyChanges and restoreDefaults all use the text field it creates and would throw
 * NullPointerException before then. Each of those three methods calls the superclass version
 * before touching the length, so inherited settings such as severity are handled first.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.programComplexity;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.programComplexity.MethodChainLengthAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MethodChainLengthAuditRuleEditor
    extends BasicAuditRuleEditor
{

    /**
     * Holds the length as text. It is the only place the edited value lives between fillEditor and
     * applyChanges, and it is null until createEditor runs.
     */
    protected Text maxMethodChainLength;

    public MethodChainLengthAuditRuleEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        // Two columns let the label and the text field sit side by side in one row, the label
        // taking its natural width.
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Create the severity editor
        createTwoColumnSeverityEditor(parent);

        // Create the maximum method chain length editor
        Label label = new Label(parent, SWT.NONE);
        label.setText("Maximum method chain length");
        label.setLayoutData(new GridData());
        maxMethodChainLength = new Text(parent, SWT.SINGLE | SWT.BORDER);
        maxMethodChainLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // SWT consults this VerifyListener before each edit of the field, and it can reject the
        // change before the text is altered.
        maxMethodChainLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // A rule of any other type leaves the field holding whatever text it had before.
        if (auditRule instanceof MethodChainLengthAuditRule) {
            MethodChainLengthAuditRule rule = (MethodChainLengthAuditRule)auditRule;
            maxMethodChainLength.setText(Integer.toString(rule.getMaxMethodChainLength()));
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof MethodChainLengthAuditRule) {
            MethodChainLengthAuditRule rule = (MethodChainLengthAuditRule)auditRule;
            // Empty text keeps the current length. Out-of-int-range text makes parseInt throw
            // NumberFormatException after the superclass changes are already applied.
            if (maxMethodChainLength.getText().length() > 0)
                rule.setMaxMethodChainLength(Integer.parseInt(maxMethodChainLength.getText()));
        }
    }

    /**
     * Only the widget changes here. The rule's length changes only if applyChanges runs later and
     * parses "3" into 3.
     */
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Set the max length to 3 by default
        maxMethodChainLength.setText("3");
    }
}
