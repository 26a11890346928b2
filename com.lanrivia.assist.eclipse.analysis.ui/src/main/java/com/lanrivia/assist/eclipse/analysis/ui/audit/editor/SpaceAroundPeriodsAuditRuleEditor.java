/*
 * Edits the single start-of-line flag of a SpaceAroundPeriodsAuditRule with one checkbox under the
 * inherited severity controls. createEditor must run before the other methods, which read or set
 * that checkbox after delegating to the superclass.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.SpaceAroundPeriodsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SpaceAroundPeriodsAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button allowAtStartOfLine;

   public void createEditor(Composite parent)
   {
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      createMultiColumnSeverityEditor(parent, 1);

      allowAtStartOfLine = new Button(parent, SWT.CHECK);
      allowAtStartOfLine.setText("Allow whitespace before periods when they are the first character on the line");
      // Unlike the other checkboxes in these editors, this one uses a plain GridData without
      // horizontal fill, so it keeps its natural width.
      allowAtStartOfLine.setLayoutData(new GridData());
   }

   public void fillEditor(AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      // A rule of another type, or null, leaves the checkbox as it was; only the superclass
      // handling applies.
      if (auditRule instanceof SpaceAroundPeriodsAuditRule)
      {
         SpaceAroundPeriodsAuditRule rule = (SpaceAroundPeriodsAuditRule) auditRule;
         allowAtStartOfLine.setSelection(rule.getAllowAtStartOfLine());
      }
   }

   public void applyChanges(AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      if (auditRule instanceof SpaceAroundPeriodsAuditRule)
      {
         SpaceAroundPeriodsAuditRule rule = (SpaceAroundPeriodsAuditRule) auditRule;
         rule.setAllowAtStartOfLine(allowAtStartOfLine.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);
      // By default leading whitespace is allowed; the rule changes only once applyChanges runs.
      allowAtStartOfLine.setSelection(true);
   }
}
