/*
 * Edits three required blank-line counts of a rule: between members, between members of anonymous
 * classes, and between statements. Each count is a row of check box, number field and trailing
 * label in a three-column grid. A selection listener on each check box enables or disables its
 * field, but setSelection from code raises no such event, so fillEditor and restoreDefaults set
 * the enabled state themselves. fillEditor writes the counts as decimal text, applyChanges parses
 * the fields back, and restoreDefaults sets every count to 1 with only the anonymous-class check
 * off. createEditor must run first to create the controls.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.formatting;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.formatting.BlankLineUsageAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BlankLineUsageAuditRuleEditor extends BasicAuditRuleEditor {

  /**
   * The Button and Text fields pair up by name. Each Text is meant to be enabled only while its
   * Button is checked, which holds as long as every change goes through the listener or an
   * explicit setEnabled call.
   */
  Button checkInterMemberCount;
  Text interMemberCount;
  Button checkAnonymousInterMemberCount;
  Text anonymousInterMemberCount;
  Button checkInnerMemberCount;
  Text innerMemberCount;

  public void createEditor(Composite parent) {

    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    parent.setLayout(layout);
    // Passing 3 lines the severity controls up with the three-column grid that the count rows
    // fill.
    createMultiColumnSeverityEditor(parent, 3);
    // Each row adds exactly three children (check box, field, label), so GridLayout wraps after
    // every label. Adding or removing a control here shifts every later row.
    checkInterMemberCount = new Button(parent, SWT.CHECK);
    checkInterMemberCount.setText("Require exactly");
    checkInterMemberCount.setLayoutData(new GridData());
    checkInterMemberCount.addSelectionListener(new SelectionAdapter() {
      // The listener reads interMemberCount only at click time, after createEditor has assigned
      // it, so creating the Text after this listener works.
      public void widgetSelected(SelectionEvent event) {
        interMemberCount.setEnabled(checkInterMemberCount.getSelection());
      }
    });
    // BORDER | SINGLE gives a bordered one-line field, and FILL_HORIZONTAL lets it take the width
    // the check box and label leave over.
    interMemberCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
    interMemberCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // applyChanges parses this text as an int unless it is empty, so only digits are
    // admitted.
    interMemberCount.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
    Label label = new Label(parent, SWT.NONE);
    label.setText("lines between members");
    label.setLayoutData(new GridData());
    checkAnonymousInterMemberCount = new Button(parent, SWT.CHECK);
    checkAnonymousInterMemberCount.setText("Require exactly");
    checkAnonymousInterMemberCount.setLayoutData(new GridData());
    checkAnonymousInterMemberCount
        .addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
            anonymousInterMemberCount.setEnabled(checkAnonymousInterMemberCount
                .getSelection());
          }
        });
    anonymousInterMemberCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
    anonymousInterMemberCount.setLayoutData(new GridData(
        GridData.FILL_HORIZONTAL));
    // This field gets the same digit-only restriction as the first, since applyChanges parses its
    // text too.
    anonymousInterMemberCount
        .addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
    label = new Label(parent, SWT.NONE);
    label.setText("lines between members in anonymous classes");
    label.setLayoutData(new GridData());
    checkInnerMemberCount = new Button(parent, SWT.CHECK);
    checkInnerMemberCount.setText("Require exactly");
    checkInnerMemberCount.setLayoutData(new GridData());
    checkInnerMemberCount.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        innerMemberCount.setEnabled(checkInnerMemberCount.getSelection());
      }
    });
    innerMemberCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
    innerMemberCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    innerMemberCount.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
    label = new Label(parent, SWT.NONE);
    label.setText("lines between statements");
    label.setLayoutData(new GridData());
  }

  public void fillEditor(AuditRule auditRule) {
    super.fillEditor(auditRule);
    if (auditRule instanceof BlankLineUsageAuditRule) {
      BlankLineUsageAuditRule rule = (BlankLineUsageAuditRule) auditRule;
      checkInterMemberCount.setSelection(rule.getCheckInterMemberCount());
      // For example, a count of 2 with its check off shows "2" in a disabled field.
      interMemberCount.setText(Integer.toString(rule.getInterMemberCount()));
      // This call is needed because setSelection above fires no listener. Without it, the field
      // would keep the enabled state left by the previously shown rule.
      interMemberCount.setEnabled(checkInterMemberCount.getSelection());
      checkAnonymousInterMemberCount.setSelection(rule
          .getCheckAnonymousInterMemberCount());
      anonymousInterMemberCount.setText(Integer.toString(rule
          .getAnonymousInterMemberCount()));
      anonymousInterMemberCount.setEnabled(checkAnonymousInterMemberCount
          .getSelection());
      checkInnerMemberCount.setSelection(rule.getCheckInnerMemberCount());
      innerMemberCount.setText(Integer.toString(rule.getInnerMemberCount()));
      innerMemberCount.setEnabled(checkInnerMemberCount.getSelection());
    }
  }

  public void applyChanges(AuditRule auditRule) {
    super.applyChanges(auditRule);
    if (auditRule instanceof BlankLineUsageAuditRule) {
      BlankLineUsageAuditRule rule = (BlankLineUsageAuditRule) auditRule;
      rule.setCheckInterMemberCount(checkInterMemberCount.getSelection());
      // Counts are parsed and stored even when their box is unchecked; an empty field keeps the
      // current count.
      if (interMemberCount.getText().length() > 0)
        rule.setInterMemberCount(Integer.parseInt(interMemberCount.getText()));
      rule
          .setCheckAnonymousInterMemberCount(checkAnonymousInterMemberCount
              .getSelection());
      if (anonymousInterMemberCount.getText().length() > 0)
        rule.setAnonymousInterMemberCount(Integer
            .parseInt(anonymousInterMemberCount.getText()));
      rule.setCheckInnerMemberCount(checkInnerMemberCount.getSelection());
      if (innerMemberCount.getText().length() > 0)
        rule.setInnerMemberCount(Integer.parseInt(innerMemberCount.getText()));
    }
  }

  public void restoreDefaults(AuditRule auditRule) {
    super.restoreDefaults(auditRule);
    checkInterMemberCount.setSelection(true);
    interMemberCount.setText("1");
    // Enabled states are set by hand to match the boxes, for the same reason as in fillEditor.
    // Only the anonymous-class field ends up disabled.
    interMemberCount.setEnabled(true);
    checkAnonymousInterMemberCount.setSelection(false);
    anonymousInterMemberCount.setText("1");
    anonymousInterMemberCount.setEnabled(false);
    checkInnerMemberCount.setSelection(true);
    innerMemberCount.setText("1");
    innerMemberCount.setEnabled(true);
  }
}
