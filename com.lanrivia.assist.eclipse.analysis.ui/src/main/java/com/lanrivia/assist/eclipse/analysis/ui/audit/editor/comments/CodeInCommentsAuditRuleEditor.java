/*
 * Builds a single-column settings panel for the code-in-comments audit rule: a severity area
 * followed by three checkboxes that choose which comment kinds the rule inspects (end-of-line,
 * C-style, Javadoc). createEditor must run before the other methods, because they use the checkbox
 * fields it assigns. fillEditor copies the rule's three flags into the checkboxes, and
 * applyChanges copies the checkbox states back. restoreDefaults only resets the widgets and leaves
 * the rule unchanged until applyChanges runs.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.comments.CodeInCommentsAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for the CodeInCommentsAuditRule.
 *
 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.comments.CodeInCommentsAuditRule
 */
public class CodeInCommentsAuditRuleEditor extends BasicAuditRuleEditor {

    private Button checkEndOfLine;
    private Button checkCStyle;
    private Button checkJavadoc;

    public void createEditor(Composite parent) {
        // Number of columns.
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // Severity editor.
        createMultiColumnSeverityEditor(parent, 1);

        // Additional controls.
        checkEndOfLine = new Button(parent, SWT.CHECK);
        checkEndOfLine.setText("Check end-of-line comments");
        checkEndOfLine.setLayoutData(new GridData());

        checkCStyle = new Button(parent, SWT.CHECK);
        checkCStyle.setText("Check C-style comments");
        checkCStyle.setLayoutData(new GridData());

        checkJavadoc = new Button(parent, SWT.CHECK);
        checkJavadoc.setText("Check Javadoc comments");
        checkJavadoc.setLayoutData(new GridData());
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // For a rule of any other type, the checkboxes keep their previous state once the
        // superclass has been filled.
        if (auditRule instanceof CodeInCommentsAuditRule) {
            CodeInCommentsAuditRule rule = (CodeInCommentsAuditRule) auditRule;
            checkEndOfLine.setSelection(rule.getCheckEndOfLine());
            checkCStyle.setSelection(rule.getCheckCStyle());
            checkJavadoc.setSelection(rule.getCheckJavadoc());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        // Only a CodeInCommentsAuditRule receives the three flags; any other rule type gets only
        // the superclass changes.
        if (auditRule instanceof CodeInCommentsAuditRule) {
            CodeInCommentsAuditRule rule = (CodeInCommentsAuditRule) auditRule;
            rule.setCheckEndOfLine(checkEndOfLine.getSelection());
            rule.setCheckCStyle(checkCStyle.getSelection());
            rule.setCheckJavadoc(checkJavadoc.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // The defaults check end-of-line and C-style comments and leave Javadoc unchecked. The
        // rule itself changes only when applyChanges is called later.
        checkEndOfLine.setSelection(true);
        checkCStyle.setSelection(true);
        checkJavadoc.setSelection(false);        
    }
}
