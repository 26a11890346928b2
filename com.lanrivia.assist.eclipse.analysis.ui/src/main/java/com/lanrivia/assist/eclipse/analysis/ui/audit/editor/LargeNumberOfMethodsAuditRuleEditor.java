/*
 * Binds a LargeNumberOfMethodsAuditRule's maximum method count to a text box placed after the
 * severity controls the base editor builds. createEditor must run before fillEditor, applyChanges
 * or restoreDefaults, because it creates the box they all use. fillEditor copies the count into
 * the box, applyChanges parses it back, and restoreDefaults resets only the box.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LargeNumberOfMethodsAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * RuleEditor for the Large Number of Methods rule
 */
public class LargeNumberOfMethodsAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Textbox used to indicate the max number of methods.
	 */
	protected Text		maxMethods;

	public void createEditor(Composite parent)
	{
		GridLayout	layout;
		Label		label;

		layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Added before the count row because a GridLayout places children in creation order, so
		// the severity controls appear above it.
		createTwoColumnSeverityEditor(parent);

		label = new Label(parent, SWT.NONE);
		label.setText("Maximum number of methods");
		label.setLayoutData(new GridData());

		maxMethods = new Text(parent, SWT.BORDER | SWT.SINGLE);
		maxMethods.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxMethods.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
	}

	public void fillEditor(AuditRule rule)
	{
		super.fillEditor(rule);

		// A rule of any other type leaves the box holding whatever text it already had.
		if (rule instanceof LargeNumberOfMethodsAuditRule)
		{
			LargeNumberOfMethodsAuditRule	tempRule;

			tempRule = (LargeNumberOfMethodsAuditRule)rule;
			maxMethods.setText(Integer.toString(tempRule.getMaxMethodCount()));
		}
	}

	public void applyChanges(AuditRule rule)
	{
		super.applyChanges(rule);

		if (rule instanceof LargeNumberOfMethodsAuditRule)
		{
			LargeNumberOfMethodsAuditRule	tempRule;

			tempRule = (LargeNumberOfMethodsAuditRule)rule;
			// An empty box leaves the rule's count unchanged, and text beyond the int range makes
			// Integer.parseInt throw NumberFormatException.
			if (maxMethods.getText().length() > 0)
				tempRule.setMaxMethodCount(Integer.parseInt(maxMethods.getText()));
		}
	}

	public void restoreDefaults(AuditRule rule)
	{
		super.restoreDefaults(rule);

		maxMethods.setText("24");
	}
}
