/*
 * Builds a two-column settings panel for the rule that asks for comments after the closing braces
 * of if, switch, do, for and while statements. Each statement kind gets one row: a checkbox in the
 * first column and, in the second, a single-line text field for the expected comment that fills
 * the remaining width. Each checkbox's selection listener enables or disables its text field.
 * fillEditor and restoreDefaults repeat that enabling by hand, because setting a checkbox from
 * code does not fire the listener. applyChanges writes all ten values back to the rule, including
 * comment text from disabled fields.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.comments.DocumentClosingBracesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for the DocumentClosingBracesAuditRule.
 *
 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.comments.DocumentClosingBracesAuditRule
 */
public class DocumentClosingBracesAuditRuleEditor extends BasicAuditRuleEditor {
    /**
     * The fields are package-private, and each checkbox pairs with the Text field declared just
     * below it. Each pair is kept in step both by a listener and by explicit setEnabled calls.
     */
    Button checkIf;
    Text ifComment;

    Button checkSwitch;
    Text switchComment;

    Button checkDo;
    Text doComment;

    Button checkFor;
    Text forComment;

    Button checkWhile;
    Text whileComment;

    public void createEditor(Composite parent) {
        // Number of columns.
        GridLayout layout = new GridLayout();
        // Two columns let each checkbox and its text field share one row; the severity editor
        // below is given the same count.
        layout.numColumns = 2;
        parent.setLayout(layout);

        // Severity editor.
        createMultiColumnSeverityEditor(parent, 2);

        // Additional controls.
        checkIf = new Button(parent, SWT.CHECK);
        checkIf.setText("Comment if statements with");
        checkIf.setLayoutData(new GridData());
        // The listener reads ifComment, which is only assigned after this call. This works because
        // the listener runs on a later user click, by which time the field is set.
        checkIf.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                ifComment.setEnabled(checkIf.getSelection());
            }
        });

        ifComment = new Text(parent, SWT.BORDER | SWT.SINGLE);
        // FILL_HORIZONTAL lets the text field take the width left over after the checkbox.
        ifComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        checkSwitch = new Button(parent, SWT.CHECK);
        checkSwitch.setText("Comment switch statements with");
        checkSwitch.setLayoutData(new GridData());
        checkSwitch.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                switchComment.setEnabled(checkSwitch.getSelection());
            }
        });

        switchComment = new Text(parent, SWT.BORDER | SWT.SINGLE);
        switchComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        checkDo = new Button(parent, SWT.CHECK);
        checkDo.setText("Comment do statements with");
        checkDo.setLayoutData(new GridData());
        checkDo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                doComment.setEnabled(checkDo.getSelection());
            }
        });

        doComment = new Text(parent, SWT.BORDER | SWT.SINGLE);
        doComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        checkFor = new Button(parent, SWT.CHECK);
        checkFor.setText("Comment for statements with");
        checkFor.setLayoutData(new GridData());
        checkFor.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                forComment.setEnabled(checkFor.getSelection());
            }
        });

        forComment = new Text(parent, SWT.BORDER | SWT.SINGLE);
        forComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        checkWhile = new Button(parent, SWT.CHECK);
        checkWhile.setText("Comment while statements with");
        checkWhile.setLayoutData(new GridData());
        checkWhile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                whileComment.setEnabled(checkWhile.getSelection());
            }
        });

        whileComment = new Text(parent, SWT.BORDER | SWT.SINGLE);
        whileComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        // A rule of any other type leaves all ten widgets unchanged.
        if (auditRule instanceof DocumentClosingBracesAuditRule) {
            DocumentClosingBracesAuditRule rule = (DocumentClosingBracesAuditRule) auditRule;

            checkIf.setSelection(rule.getCheckIfStatements());
            // The rule's comment must not be null, because SWT's Text.setText rejects null.
            ifComment.setText(rule.getIfComment());
            // Enabling is set from the checkbox here because setSelection above sends no selection
            // event, so the listener never runs. Without this line, a field could stay enabled
            // while its box is cleared.
            ifComment.setEnabled(checkIf.getSelection());

            checkSwitch.setSelection(rule.getCheckSwitchStatements());
            switchComment.setText(rule.getSwitchComment());
            switchComment.setEnabled(checkSwitch.getSelection());

            checkDo.setSelection(rule.getCheckDoStatements());
            doComment.setText(rule.getDoComment());
            doComment.setEnabled(checkDo.getSelection());

            checkFor.setSelection(rule.getCheckForStatements());
            forComment.setText(rule.getForComment());
            forComment.setEnabled(checkFor.getSelection());

            checkWhile.setSelection(rule.getCheckWhileStatements());
            whileComment.setText(rule.getWhileComment());
            whileComment.setEnabled(checkWhile.getSelection());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);

        if (auditRule instanceof DocumentClosingBracesAuditRule) {
            DocumentClosingBracesAuditRule rule = (DocumentClosingBracesAuditRule) auditRule;

            // Comment text is saved even when its checkbox is cleared, so the user's text survives
            // turning a check off and on again.
            rule.setCheckIfStatements(checkIf.getSelection());
            rule.setIfComment(ifComment.getText());

            rule.setCheckSwitchStatements(checkSwitch.getSelection());
            rule.setSwitchComment(switchComment.getText());

            rule.setCheckDoStatements(checkDo.getSelection());
            rule.setDoComment(doComment.getText());

            rule.setCheckForStatements(checkFor.getSelection());
            rule.setForComment(forComment.getText());

            rule.setCheckWhileStatements(checkWhile.getSelection());
            rule.setWhileComment(whileComment.getText());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);

        // Each default turns the check on and fills the text with "end" plus the keyword, for
        // example "end if". It also enables the field directly, for the same reason as in
        // fillEditor.
        checkIf.setSelection(true);
        ifComment.setText("end if");
        ifComment.setEnabled(true);

        checkSwitch.setSelection(true);
        switchComment.setText("end switch");
        switchComment.setEnabled(true);

        checkDo.setSelection(true);
        doComment.setText("end do");
        doComment.setEnabled(true);

        checkFor.setSelection(true);
        forComment.setText("end for");
        forComment.setEnabled(true);

        checkWhile.setSelection(true);
        whileComment.setText("end while");
        whileComment.setEnabled(true);
    }
}
