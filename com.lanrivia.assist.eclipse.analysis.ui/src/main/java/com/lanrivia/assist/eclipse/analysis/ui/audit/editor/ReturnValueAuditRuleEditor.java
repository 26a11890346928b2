/*
 * Edits four boolean options of a ReturnValueAuditRule as checkboxes beneath the inherited
 * severity controls. createEditor must run first to build the widgets. After that, fillEditor
 * copies the rule's flags into them, applyChanges copies them back, and restoreDefaults resets
 * only the widgets. Each of the three later methods calls the superclass first, so the shared
 * settings are handled alongside these flags.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ReturnValueAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ReturnValueAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button allowArrays;
   protected Button allowEnumerations;
   protected Button allowIterators;
   protected Button allowObjects;

   /**
    * Uses a single-column grid and passes the same column count to the severity helper, so its
    * controls line up with the checkboxes stacked one per row.
    */
   public void createEditor(Composite parent)
   {
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      createMultiColumnSeverityEditor(parent, 1);

      allowArrays = new Button(parent, SWT.CHECK);
      allowArrays.setText("Ignore methods that return array types");
      allowArrays.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      allowEnumerations = new Button(parent, SWT.CHECK);
      allowEnumerations.setText("Ignore methods that return enumeration types");
      allowEnumerations.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      allowIterators = new Button(parent, SWT.CHECK);
      allowIterators.setText("Ignore methods that return iterator types");
      allowIterators.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      allowObjects = new Button(parent, SWT.CHECK);
      allowObjects.setText("Ignore methods that return object types");
      allowObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
   }

   public void fillEditor(AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      // A rule of another type, or null, skips the cast and leaves the checkboxes as they were.
      if (auditRule instanceof ReturnValueAuditRule)
      {
         ReturnValueAuditRule rule = (ReturnValueAuditRule) auditRule;

         allowArrays.setSelection(rule.getAllowArrays());
         allowEnumerations.setSelection(rule.getAllowEnumerations());
         allowIterators.setSelection(rule.getAllowIterators());
         allowObjects.setSelection(rule.getAllowObjects());
      }
   }

   public void applyChanges(AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      if (auditRule instanceof ReturnValueAuditRule)
      {
         ReturnValueAuditRule rule = (ReturnValueAuditRule) auditRule;

         // Each flag is copied straight from its checkbox, so the rule holds exactly what is
         // shown.
         rule.setAllowArrays(allowArrays.getSelection());
         rule.setAllowEnumerations(allowEnumerations.getSelection());
         rule.setAllowIterators(allowIterators.getSelection());
         rule.setAllowObjects(allowObjects.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);

      // Only object return types are ignored by default, and this class writes nothing to the rule
      // until applyChanges runs.
      allowArrays.setSelection(false);
      allowEnumerations.setSelection(false);
      allowIterators.setSelection(false);
      allowObjects.setSelection(true);
   }
}
