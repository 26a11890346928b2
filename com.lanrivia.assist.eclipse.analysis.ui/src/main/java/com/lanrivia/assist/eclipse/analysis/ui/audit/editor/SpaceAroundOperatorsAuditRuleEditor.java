/*
 * Edits two flags of a SpaceAroundOperatorsAuditRule, whether prefix and postfix operators are
 * ignored, as checkboxes below the inherited severity controls. createEditor builds the widgets
 * and must come first. fillEditor and applyChanges copy the flags between rule and checkboxes
 * after delegating to the superclass, and restoreDefaults resets only the checkboxes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.SpaceAroundOperatorsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SpaceAroundOperatorsAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button ignorePrefixOp;
   protected Button ignorePostfixOp;

   public void createEditor (Composite parent)
   {
      // A single column puts each checkbox on its own full-width row, matching the count given to
      // the severity helper.
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      createMultiColumnSeverityEditor(parent, 1);

      ignorePrefixOp = new Button(parent, SWT.CHECK);
      ignorePrefixOp.setText("Ignore prefix operators");
      ignorePrefixOp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      ignorePostfixOp = new Button(parent, SWT.CHECK);
      ignorePostfixOp.setText("Ignore postfix operators");
      ignorePostfixOp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
   }

   public void fillEditor (AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      // For a rule of any other type, or null, the instanceof test fails and the checkboxes stay
      // unchanged.
      if ( auditRule instanceof SpaceAroundOperatorsAuditRule )
      {
         SpaceAroundOperatorsAuditRule rule = (SpaceAroundOperatorsAuditRule) auditRule;

         ignorePrefixOp.setSelection(rule.getIgnorePrefixOperator());
         ignorePostfixOp.setSelection(rule.getIgnorePostfixOperator());
      }
   }

   public void applyChanges (AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      // The same guard here means a rule of another type gets only the superclass call and none of
      // these flags.
      if ( auditRule instanceof SpaceAroundOperatorsAuditRule )
      {
         SpaceAroundOperatorsAuditRule rule = (SpaceAroundOperatorsAuditRule) auditRule;

         rule.setIgnorePrefixOperator(ignorePrefixOp.getSelection());
         rule.setIgnorePostfixOperator(ignorePostfixOp.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);

      // Both operator kinds are ignored by default.
      ignorePrefixOp.setSelection(true);
      ignorePostfixOp.setSelection(true);
   }
}
