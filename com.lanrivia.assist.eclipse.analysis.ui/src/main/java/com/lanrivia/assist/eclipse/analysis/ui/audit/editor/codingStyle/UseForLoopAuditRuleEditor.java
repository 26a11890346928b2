/*
 * A one-column settings page that links a single check box to two flags on the rule. When the box
 * is ticked, only while loops involving an iterator are flagged. When it is unticked, every while
 * loop is flagged. applyChanges always saves the two flags as opposites.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.UseForLoopAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UseForLoopAuditRuleEditor extends BasicAuditRuleEditor
{
	//Widgets
	private Button onlyFlagIterator;

	/**
	 * Constructor for UseForLoopAuditRuleEditor.
	 */
	public UseForLoopAuditRuleEditor()
	{
		super();
	}

	/**
	 * @see AuditRuleEditor#createEditor(Composite)
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		// A single column, so the check box sits on its own row below the severity widgets.
		layout.numColumns = 1;
		parent.setLayout(layout);

		//Create the severity editor widgets
		createMultiColumnSeverityEditor(parent, 1);

		//Create the additional editor elements
		onlyFlagIterator = new Button(parent, SWT.CHECK);
		onlyFlagIterator.setText("Only flag while loops involving an iterator");
		onlyFlagIterator.setLayoutData(new GridData());
	}


	/**
	 * @see AuditRuleEditor#fillEditor(AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);

		if (auditRule instanceof UseForLoopAuditRule)
		{
			// Only getFlagIterator is read. The box is unticked whenever it returns false,
			// whatever the rule's all-loops flag holds.
			UseForLoopAuditRule rule = (UseForLoopAuditRule) auditRule;
			//The tool should flag all while loops if the flag iterator option is turned off
			onlyFlagIterator.setSelection(rule.getFlagIterator());
		}
	}


	/**
	 * @see AuditRuleEditor#applyChanges(AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);

		if (auditRule instanceof UseForLoopAuditRule)
		{
			UseForLoopAuditRule rule = (UseForLoopAuditRule) auditRule;
			// Ticked gives setFlagAll(false) and setFlagIterator(true). Unticked gives
			// setFlagAll(true) and setFlagIterator(false). The saved flags never agree.
			boolean onlyIterator = onlyFlagIterator.getSelection();
			rule.setFlagAll(!onlyIterator);
			rule.setFlagIterator(onlyIterator);
		}
	}


	/**
	 * @see AuditRuleEditor#restoreDefaults(AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		// The default is unticked, so applying after a restore saves flagAll as true and
		// flagIterator as false.
		onlyFlagIterator.setSelection(false);
	}
}
