/*
 * Edits a BlockDepthAuditRule: a text field for the maximum depth and two checkboxes for
 * try/catch/finally and synchronized clauses, below the base severity row. fillEditor copies the
 * rule's three values into the controls and applyChanges writes them back. restoreDefaults sets
 * fixed values without reading the rule. createEditor must run first, since the other methods use
 * the controls it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.BlockDepthAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BlockDepthAuditRuleEditor extends BasicAuditRuleEditor
{
	protected Text maxBlockDepth;
	protected Button includeTryCatchFinallyClauses;
	protected Button includeSynchronizedClauses;

   /**
    * Replaces the base layout and adds only the severity row, so this method builds no
    * configuration-parameter editors; the checkboxes span both columns.
    */
   public void createEditor(Composite parent)
   {
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      parent.setLayout(layout);

	   createTwoColumnSeverityEditor(parent);

		Label label = new Label(parent, SWT.NONE);
		label.setText("Maximum block depth");
		label.setLayoutData(new GridData());

		maxBlockDepth = new Text(parent, SWT.BORDER | SWT.SINGLE);
		maxBlockDepth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Keystrokes pass through this shared verify listener before reaching the field, and
		// applyChanges does no range check of its own.
		maxBlockDepth.addVerifyListener (VerifyIntegerListener.MUST_BE_POSITIVE);

      includeTryCatchFinallyClauses = new Button(parent, SWT.CHECK);
      includeTryCatchFinallyClauses.setText("Include try/catch/finally clauses in computation of depth");
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      includeTryCatchFinallyClauses.setLayoutData(data);

      includeSynchronizedClauses = new Button(parent, SWT.CHECK);
      includeSynchronizedClauses.setText("Include synchronized clauses in computation of depth");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      includeSynchronizedClauses.setLayoutData(data);
   }

   public void fillEditor(AuditRule auditRule)
   {
   	super.fillEditor(auditRule);

   	if (auditRule instanceof BlockDepthAuditRule)
      {
         BlockDepthAuditRule rule = (BlockDepthAuditRule)auditRule;
	      // The depth is shown as decimal text, e.g. 3 becomes "3".
	      maxBlockDepth.setText(Integer.toString(rule.getMaxBlockDepth()));
		   includeTryCatchFinallyClauses.setSelection(rule.getIncludeTryCatchFinallyClauses());
		   includeSynchronizedClauses.setSelection(rule.getIncludeSynchronizedClauses());
      }
   }

   public void applyChanges(AuditRule auditRule)
   {
   	super.applyChanges(auditRule);

   	if (auditRule instanceof BlockDepthAuditRule)
      {
         BlockDepthAuditRule rule = (BlockDepthAuditRule)auditRule;
	      // Empty text keeps the current depth. Integer.parseInt throws NumberFormatException for
	      // a value outside int range.
	      if (maxBlockDepth.getText().length() > 0)
	         rule.setMaxBlockDepth(Integer.parseInt(maxBlockDepth.getText()));
			// Both checkboxes are written even when the depth text was empty and the depth was
			// kept.
			rule.setIncludeTryCatchFinallyClauses(includeTryCatchFinallyClauses.getSelection());
			rule.setIncludeSynchronizedClauses(includeSynchronizedClauses.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
   	// The base call restores severity and parameter defaults; the fields below get fixed values
   	// (depth 3, both boxes checked) whatever the rule type.
   	super.restoreDefaults(auditRule);

		maxBlockDepth.setText("3");
		includeTryCatchFinallyClauses.setSelection(true);
		includeSynchronizedClauses.setSelection(true);
   }
}
