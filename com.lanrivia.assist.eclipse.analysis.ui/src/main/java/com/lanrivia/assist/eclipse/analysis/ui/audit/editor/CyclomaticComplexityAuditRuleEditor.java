/*
 * Edits a CyclomaticComplexityAuditRule: a numeric maximum entered as text, plus four checkboxes
 * choosing which constructs count toward complexity. createEditor lays these out in two columns
 * under the severity editor. fillEditor writes the rule's values into the widgets, applyChanges
 * parses and copies them back, and restoreDefaults sets fixed values. Each of these three calls
 * the inherited version before touching its own widgets.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CyclomaticComplexityAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CyclomaticComplexityAuditRuleEditor extends BasicAuditRuleEditor
{
	protected Text maxComplexity;
	protected Button includeCaseClauses;
	protected Button includeCatchClauses;
	protected Button includeConditionalOperator;
	protected Button includeConditionalLogicOperators;
	
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		// Two columns let the "Maximum complexity" label and its text field share a row; each
		// checkbox below spans both columns.
		createTwoColumnSeverityEditor(parent);
		
		Label label = new Label(parent, SWT.NONE);
		label.setText("Maximum complexity");
		label.setLayoutData(new GridData());
		maxComplexity = new Text(parent, SWT.BORDER | SWT.SINGLE);
		maxComplexity.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Typed input passes through the shared MUST_BE_POSITIVE verify listener before it reaches
		// the field.
		maxComplexity.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		
		includeCaseClauses = new Button(parent, SWT.CHECK);
		includeCaseClauses.setText("Include case clauses");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		includeCaseClauses.setLayoutData(data);
		
		includeCatchClauses = new Button(parent, SWT.CHECK);
		includeCatchClauses.setText("Include catch clauses");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		includeCatchClauses.setLayoutData(data);
		
		includeConditionalOperator = new Button(parent, SWT.CHECK);
		includeConditionalOperator.setText("Include uses of the conditional operator (?:)");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		includeConditionalOperator.setLayoutData(data);
		
		includeConditionalLogicOperators = new Button(parent, SWT.CHECK);
		includeConditionalLogicOperators.setText
			(
				"Include uses of the conditional-and (&&) and conditional-or (||) operators"
			);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		includeConditionalLogicOperators.setLayoutData(data);
	}
	
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof CyclomaticComplexityAuditRule)
		{
			CyclomaticComplexityAuditRule rule = (CyclomaticComplexityAuditRule)auditRule;
			// The maximum is shown as a plain decimal string, so a rule value of 10 appears as
			// "10".
			maxComplexity.setText(Integer.toString(rule.getMaxComplexity()));
			includeCaseClauses.setSelection(rule.getIncludeCaseClauses());
			includeCatchClauses.setSelection(rule.getIncludeCatchClauses());
			includeConditionalOperator.setSelection(rule.getIncludeConditionalOperator());
			includeConditionalLogicOperators.setSelection(rule.getIncludeConditionalLogicOperators());
		}
	}
	
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof CyclomaticComplexityAuditRule)
		{
			CyclomaticComplexityAuditRule rule = (CyclomaticComplexityAuditRule)auditRule;
			// Empty text keeps the current maximum. Integer.parseInt throws NumberFormatException on
			// a value above Integer.MAX_VALUE, and the rule is then left partly updated.
			if (maxComplexity.getText().length() > 0)
				rule.setMaxComplexity(Integer.parseInt(maxComplexity.getText()));
			rule.setIncludeCaseClauses(includeCaseClauses.getSelection());
			rule.setIncludeCatchClauses(includeCatchClauses.getSelection());
			rule.setIncludeConditionalOperator(includeConditionalOperator.getSelection());
			rule.setIncludeConditionalLogicOperators(includeConditionalLogicOperators.getSelection());
		}
	}
	
	/**
	 * The defaults are fixed here, not taken from the rule: a maximum of 10, with case, catch and
	 * ?: counted and && and || not counted. They reach the rule only when applyChanges runs, where
	 * "10" parses back to 10.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		maxComplexity.setText("10");
		includeCaseClauses.setSelection(true);
		includeCatchClauses.setSelection(true);
		includeConditionalOperator.setSelection(true);
		includeConditionalLogicOperators.setSelection(false);
	}
}
