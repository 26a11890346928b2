/*
 * Adds one check box, which exempts an exception from logging when an exception is thrown, between
 * the inherited severity controls and the inherited method list. fillEditor, applyChanges and
 * restoreDefaults keep the box in step with a LogExceptionsAuditRule, each after its superclass
 * step.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.exceptionUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.exceptionUsage.LogExceptionsAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithMethodListEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LogExceptionsAuditRuleEditor extends
    AuditRuleWithMethodListEditor {

  private Button exemptIfThrows;

  public void createEditor(Composite parent) {
    parent.setLayout(new GridLayout());
    createOneColumnSeverityEditor(parent);
    
    exemptIfThrows = new Button(parent,SWT.CHECK);
    exemptIfThrows.setText("Exceptions do not need to be logged if an exception is thrown");
    exemptIfThrows.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Because the method list is created after the check box, the single-column grid places it
    // below the box, and its label continues the box's sentence.
    createMethodListEditor(parent, 1, "Or if the exception is referenced by the following methods:");
  }
  
  public void fillEditor(AuditRule auditRule) {
    super.fillEditor(auditRule);
    // Rules of other types leave the box as it was.
    if(auditRule instanceof LogExceptionsAuditRule) {
      LogExceptionsAuditRule rule = (LogExceptionsAuditRule)auditRule;
      exemptIfThrows.setSelection(rule.getExemptIfThrows());
    }
  }
  
  public void applyChanges(AuditRule auditRule) {
    super.applyChanges(auditRule);
    if(auditRule instanceof LogExceptionsAuditRule) {
      LogExceptionsAuditRule rule = (LogExceptionsAuditRule)auditRule;
      rule.setExemptIfThrows(exemptIfThrows.getSelection());
    }
  }

  public void restoreDefaults(AuditRule auditRule) {
    super.restoreDefaults(auditRule);
    // The default is checked, whatever the rule's type.
    exemptIfThrows.setSelection(true);
  }
}
