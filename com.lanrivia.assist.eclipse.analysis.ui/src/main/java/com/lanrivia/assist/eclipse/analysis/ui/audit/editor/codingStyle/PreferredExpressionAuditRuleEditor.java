/*
 * A one-column settings page for the rule: severity widgets followed by three check boxes. The
 * valueOf option depends on the Boolean option and is enabled only while that box is ticked. The
 * check box listener, fillEditor and restoreDefaults each keep this rule. applyChanges copies all
 * three selections into the rule, including a disabled valueOf box.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.PreferredExpressionAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * AuditRuleEditor for the PreferredExpressionAuditRule.
*
 */
public class PreferredExpressionAuditRuleEditor extends BasicAuditRuleEditor
{
	Button checkBoolean;
	/**
	 * Subordinate to checkBoolean. It can keep its ticked state while disabled.
	 */
	Button useValueOf;
	private Button checkColor;

	/**
	 * Constructor for PreferredExpressionAuditRuleEditor.
	 */
	public PreferredExpressionAuditRuleEditor()
	{
		super();
	}


	/**
	 * @see AuditRuleEditor#createEditor(Composite)
	 */
	public void createEditor(Composite parent)
	{
		parent.setLayout(new GridLayout());
		createOneColumnSeverityEditor(parent);

		//Create the additional editor elements
		checkBoolean = new Button(parent, SWT.CHECK);
		checkBoolean.setText("Check Boolean creations");
		checkBoolean.setLayoutData(new GridData());
		// Greys out the valueOf option when Boolean checks are turned off. Its ticked state is
		// left untouched.
		checkBoolean.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				useValueOf.setEnabled(checkBoolean.getSelection());
			}
		});

		useValueOf = new Button(parent, SWT.CHECK);
		useValueOf.setText("Use valueOf when possible");
		GridData data = new GridData();
		// Indented by 20 pixels to show that it belongs under the Boolean option.
		data.horizontalIndent = 20;
		useValueOf.setLayoutData(data);

		checkColor = new Button(parent, SWT.CHECK);
		checkColor.setText("Check Color creations");
		checkColor.setLayoutData(new GridData());
	}


	/**
	 * @see AuditRuleEditor#fillEditor(AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);

		if (auditRule instanceof PreferredExpressionAuditRule)
		{
			PreferredExpressionAuditRule rule = (PreferredExpressionAuditRule) auditRule;
			checkBoolean.setSelection(rule.getCheckBoolean());
			useValueOf.setSelection(rule.getUseValueOf());
			// Uses the rule's Boolean flag, which is the value just set on checkBoolean. The
			// listener does not run for setSelection called in code.
			useValueOf.setEnabled(rule.getCheckBoolean());
			checkColor.setSelection(rule.getCheckColor());
		}
	}


	/**
	 * @see AuditRuleEditor#applyChanges(AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);

		if (auditRule instanceof PreferredExpressionAuditRule)
		{
			PreferredExpressionAuditRule rule = (PreferredExpressionAuditRule) auditRule;
			rule.setCheckBoolean(checkBoolean.getSelection());
			// Saved even when the box is disabled, so a hidden true value is still stored in the
			// rule.
			rule.setUseValueOf(useValueOf.getSelection());
			rule.setCheckColor(checkColor.getSelection());
		}
	}


	/**
	 * @see AuditRuleEditor#restoreDefaults(AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		// Defaults: Boolean checks on and valueOf off but enabled, since checkBoolean is ticked.
		// Color checks are also on.
		checkBoolean.setSelection(true);
		useValueOf.setSelection(false);
		useValueOf.setEnabled(true);
		checkColor.setSelection(true);
	}
}
