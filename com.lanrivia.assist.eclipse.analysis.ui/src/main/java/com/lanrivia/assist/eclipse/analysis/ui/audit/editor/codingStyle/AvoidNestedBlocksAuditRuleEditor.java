/*
 * Edits the maximum block depth of an AvoidNestedBlocksAuditRule through one text field placed
 * next to the base editor's severity controls. fillEditor shows the rule's depth as text,
 * applyChanges parses the text back into the rule, and restoreDefaults resets the field to 1.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.AvoidNestedBlocksAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AvoidNestedBlocksAuditRuleEditor extends BasicAuditRuleEditor
{
	private Text maxBlockDepth;

	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		// The two-column grid puts the label and its text field on one row after the severity
		// controls.
		createTwoColumnSeverityEditor(parent);

		Label label = new Label(parent, SWT.NONE);
		label.setText("Maximum block depth:");
		label.setLayoutData(new GridData());
		maxBlockDepth = new Text(parent, SWT.SINGLE | SWT.BORDER);
		maxBlockDepth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Checks each edit with the shared integer-verifying listener so that applyChanges can
		// parse the field's text.
		this.maxBlockDepth.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
	}


	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof AvoidNestedBlocksAuditRule)
		{
			AvoidNestedBlocksAuditRule avoidNestedBlocksAuditRule = (AvoidNestedBlocksAuditRule) auditRule;
			maxBlockDepth.setText(Integer.toString(avoidNestedBlocksAuditRule.getMaxBlockDepth()));
		}
	}

	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof AvoidNestedBlocksAuditRule)
		{
			AvoidNestedBlocksAuditRule avoidNestedBlocksAuditRule = (AvoidNestedBlocksAuditRule) auditRule;
			// An empty field is skipped, leaving the rule's current depth in place instead of
			// passing an empty string to parseInt.
			if (maxBlockDepth.getText().length() > 0)
				avoidNestedBlocksAuditRule.setMaxBlockDepth(Integer.parseInt(maxBlockDepth.getText()));
		}
	}

	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		// Only the field is reset here; the rule itself changes only when applyChanges runs later.
		maxBlockDepth.setText("1");
	}
}
