/*
 * Edits three boolean options of an exception-creation audit rule through check boxes placed below
 * the inherited severity controls. createEditor must run first, because it builds the buttons that
 * the other methods read and write. fillEditor copies rule values into the boxes, applyChanges
 * copies them back, and restoreDefaults ticks every box. Each method calls the superclass first.
 * fillEditor and applyChanges then touch their own controls only when the rule is an
 * ExceptionCreationAuditRule, while restoreDefaults sets the boxes whatever the rule's type.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.exceptionUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.exceptionUsage.ExceptionCreationAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExceptionCreationAuditRuleEditor extends BasicAuditRuleEditor {
  private Button requireMessage;
  private Button requireMessageWithCause;
  private Button requireCause;

  /**
   * Create the editor for this audit-rule adaptor.
   */
  public void createEditor(Composite parent) {
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    parent.setLayout(layout);

    // Passing 1 keeps the severity controls in line with the one-column layout set just above.
    createMultiColumnSeverityEditor(parent, 1);

    requireMessage = new Button(parent,SWT.CHECK);
    // The ampersand makes the following letter, here m, the button's SWT mnemonic, and it is not
    // shown as text.
    requireMessage.setText("Require that exceptions be created with a &message");
    requireMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    requireMessageWithCause = new Button(parent,SWT.CHECK);
    requireMessageWithCause.setText("&even when there is a cause");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    // The 24-pixel indent shows this box as a qualifier of the message option above. No listener
    // links the two, so each keeps its own state.
    data.horizontalIndent = 24;
    requireMessageWithCause.setLayoutData(data);
    
    requireCause = new Button(parent,SWT.CHECK);
    requireCause.setText("Require that exceptions be created with a &cause inside catch clauses");
    requireCause.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  /**
   * The audit-rule-adaptor is being changed.  Fill the controls with the settings.
   */
  public void fillEditor(AuditRule auditRule) {
    super.fillEditor(auditRule);
    // Rules of other types get only the superclass settings, and the three boxes keep whatever
    // they showed before.
    if (auditRule instanceof ExceptionCreationAuditRule) {
      ExceptionCreationAuditRule rule = (ExceptionCreationAuditRule) auditRule;
      requireMessage.setSelection(rule.getRequireMessage());
      requireMessageWithCause.setSelection(rule.getRequireMessageWithCause());
      requireCause.setSelection(rule.getRequireCause());
    }
  }

  /**
   * Apply the changes from the editor controls back to the audit-rule-adaptor.
   */
  public void applyChanges(AuditRule auditRule) {
    super.applyChanges(auditRule);
    if (auditRule instanceof ExceptionCreationAuditRule) {
      ExceptionCreationAuditRule rule = (ExceptionCreationAuditRule) auditRule;
      rule.setRequireMessage(requireMessage.getSelection());
      rule.setRequireMessageWithCause(requireMessageWithCause.getSelection());
      rule.setRequireCause(requireCause.getSelection());
    }
  }

  /**
   * Restore the editor controls to their default settings.
   */
  public void restoreDefaults(AuditRule auditRule) {
    super.restoreDefaults(auditRule);
    // These calls only change the boxes. The rule receives the values when applyChanges later
    // reads them.
    requireMessage.setSelection(true);
    requireMessageWithCause.setSelection(true);
    requireCause.setSelection(true);
  }
}
