/*
 * Extends the generic naming-convention editor with two method-specific checkboxes. One forbids a
 * method name equal to the class name, and the other forbids the name "assert". Each method calls
 * the superclass first and then handles only these two flags. fillEditor and applyChanges skip
 * them when the rule is not a MethodNamingConventionAuditRule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.MethodNamingConventionAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * RuleEditor for Method Naming Conventions
 */
public class MethodNamingConventionAuditRuleEditor extends NamingConventionAuditRuleEditor
{
	/**
	 * Checkbox used to indicate that method names must not be the
	 * same as the class name.
	 */
	protected Button	notSameAsClass;

	/**
	 * Checkbox used to indicate that assert must not be used as
	 * a method name.
	 */
	protected Button	notAssert;

	public void createEditor(Composite parent)
	{
		GridData	data;

		// The superclass builds the parent's layout and its own widgets first, so the two
		// checkboxes are appended after everything it creates.
		super.createEditor(parent);

		notSameAsClass = new Button(parent, SWT.CHECK);
		notSameAsClass.setText("Method name must be different than class name");
		// A plain GridData keeps each checkbox at its natural size in the next free cell of
		// whatever layout the superclass set.
		data = new GridData();
		notSameAsClass.setLayoutData(data);

		notAssert = new Button(parent, SWT.CHECK);
		notAssert.setText("Method name must be different than the reserved word \"assert\"");
		data = new GridData();
		notAssert.setLayoutData(data);
	}

	public void fillEditor(AuditRule rule)
	{
		super.fillEditor(rule);

		// A rule of another type leaves both checkboxes as they were.
		if (rule instanceof MethodNamingConventionAuditRule)
		{
			MethodNamingConventionAuditRule	tempRule;

			tempRule = (MethodNamingConventionAuditRule)rule;
			notSameAsClass.setSelection(tempRule.getNotSameAsClassName());
			notAssert.setSelection(tempRule.getNotAssert());
		}
	}

	public void applyChanges(AuditRule rule)
	{
		super.applyChanges(rule);

		if (rule instanceof MethodNamingConventionAuditRule)
		{
			MethodNamingConventionAuditRule	tempRule;

			tempRule = (MethodNamingConventionAuditRule)rule;
			tempRule.setNotSameAsClassName(notSameAsClass.getSelection());
			tempRule.setNotAssert(notAssert.getSelection());
		}
	}

	public void restoreDefaults(AuditRule rule)
	{
		super.restoreDefaults(rule);

		// Both restrictions default to on.
		notSameAsClass.setSelection(true);
		notAssert.setSelection(true);
	}
}
