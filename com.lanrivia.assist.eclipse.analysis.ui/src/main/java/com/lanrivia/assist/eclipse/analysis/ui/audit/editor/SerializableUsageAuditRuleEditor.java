/*
 * Edits five boolean checks of a SerializableUsageAuditRule as a column of checkboxes under the
 * inherited severity controls. The widgets are created in createEditor, so it must be called
 * before fillEditor, applyChanges or restoreDefaults; otherwise those methods would dereference
 * null fields. fillEditor and applyChanges move the five flags between rule and checkboxes in the
 * same order, each after delegating to the superclass.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.SerializableUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SerializableUsageAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button noInstanceFields;
   protected Button onlyTransient;
   protected Button invalidBaseClass;
   protected Button serialVersionUID;
   protected Button readObject;

   /**
    * One column keeps each check on its own row, and the severity helper gets the matching count
    * of 1.
    */
   public void createEditor(Composite parent)
   {
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      createMultiColumnSeverityEditor(parent, 1);

      noInstanceFields = new Button(parent, SWT.CHECK);
      noInstanceFields.setText("Serializable class has no instance variables");
      noInstanceFields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      onlyTransient = new Button(parent, SWT.CHECK);
      onlyTransient.setText("Serializable class has only transient fields");
      onlyTransient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      invalidBaseClass = new Button(parent, SWT.CHECK);
      invalidBaseClass.setText("Serializable class derives from invalid base class");
      invalidBaseClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // This Button only shares its name with the serialization field that its check asks about.
      serialVersionUID = new Button(parent, SWT.CHECK);
      serialVersionUID.setText("Serializable class does not define a serialVersionUID field");
      serialVersionUID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      readObject = new Button(parent, SWT.CHECK);
      readObject.setText("Serializable class does not define a readObject() method");
      readObject.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
   }

   public void fillEditor(AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      // The instanceof test guards the cast; for any other rule type, or null, the checkboxes keep
      // their current state.
      if (auditRule instanceof SerializableUsageAuditRule)
      {
         SerializableUsageAuditRule rule = (SerializableUsageAuditRule) auditRule;

         noInstanceFields.setSelection(rule.getNoInstanceFields());
         onlyTransient.setSelection(rule.getOnlyTransient());
         invalidBaseClass.setSelection(rule.getInvalidBaseClass());
         serialVersionUID.setSelection(rule.getSerialVersionUID());
         readObject.setSelection(rule.getReadObject());
      }
   }

   public void applyChanges(AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      // Same guard as in fillEditor: with another rule type, nothing beyond the superclass call is
      // written.
      if (auditRule instanceof SerializableUsageAuditRule)
      {
         SerializableUsageAuditRule rule = (SerializableUsageAuditRule) auditRule;

         rule.setNoInstanceFields(noInstanceFields.getSelection());
         rule.setOnlyTransient(onlyTransient.getSelection());
         rule.setInvalidBaseClass(invalidBaseClass.getSelection());
         rule.setSerialVersionUID(serialVersionUID.getSelection());
         rule.setReadObject(readObject.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);

      // Defaults turn on four checks and leave the readObject check off. The rule itself changes
      // only when applyChanges is called later.
      noInstanceFields.setSelection(true);
      onlyTransient.setSelection(true);
      invalidBaseClass.setSelection(true);
      serialVersionUID.setSelection(true);
      readObject.setSelection(false);
   }
}
