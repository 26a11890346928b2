/*
 * Reuses the inherited exception-list editor, replacing only its message text.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import org.eclipse.swt.widgets.Composite;

public class RethrownExceptionsAuditRuleEditor extends DisallowedExceptionsAuditRuleEditor
{
   public void createEditor(Composite parent)
   {
      // msgLabel comes from the superclass call, so its text must be set afterwards.
      super.createEditor(parent);
      msgLabel.setText("The following exception classes must be rethrown:\n  (note that checked list items will also match subclasses):");
   }
}
