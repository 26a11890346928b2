/*
 * Edits one option of a StringConcatenationInLoopAuditRule, whether constant expressions are
 * allowed, through a checkbox beneath the inherited severity controls. The checkbox exists only
 * after createEditor. fillEditor copies the rule's flag into it and applyChanges writes it back,
 * each after the superclass call.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.StringConcatenationInLoopAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class StringConcatenationInLoopAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button allowConstantExpressionsCheckBox;

   public void createEditor(Composite parent)
   {
      // One column, with the same count passed to the severity helper, stacks the checkbox under
      // those controls.
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      createMultiColumnSeverityEditor(parent, 1);

      allowConstantExpressionsCheckBox = new Button(parent, SWT.CHECK);
      allowConstantExpressionsCheckBox.setText("Allow constant expressions");
      allowConstantExpressionsCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
   }

   public void fillEditor (AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      if ( auditRule instanceof StringConcatenationInLoopAuditRule )
      {
         StringConcatenationInLoopAuditRule rule = (StringConcatenationInLoopAuditRule) auditRule;
         allowConstantExpressionsCheckBox.setSelection(rule.getAllowConstantExpressions());
      }
   }

   public void applyChanges (AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      // Any other rule type, or null, skips the cast, so nothing beyond the superclass call is
      // written to the rule.
      if ( auditRule instanceof StringConcatenationInLoopAuditRule )
      {
         StringConcatenationInLoopAuditRule rule = (StringConcatenationInLoopAuditRule) auditRule;
         rule.setAllowConstantExpressions(allowConstantExpressionsCheckBox.getSelection());
      }
   }

   public void restoreDefaults (AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);
      // Constant expressions are allowed by default; this sets only the checkbox.
      allowConstantExpressionsCheckBox.setSelection(true);
   }
}
