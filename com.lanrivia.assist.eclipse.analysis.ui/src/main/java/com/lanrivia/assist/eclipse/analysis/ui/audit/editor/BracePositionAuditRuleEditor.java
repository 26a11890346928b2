/*
 * Edits a BracePositionAuditRule through six checkboxes, one for each new-line setting of general,
 * method and type opening and closing braces. createEditor builds the boxes in a single column
 * below the severity editor. fillEditor copies each rule getter into its box, applyChanges copies
 * each box back through the matching setter, and restoreDefaults sets fixed values. Each of these
 * three calls the inherited version first, so the severity part is handled before the braces.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.BracePositionAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BracePositionAuditRuleEditor extends BasicAuditRuleEditor
{
	protected Button openingBraceOnNewLine;
	protected Button closingBraceOnNewLine;
	protected Button openingBraceMethodOnNewLine;
	protected Button closingBraceMethodOnNewLine;
	protected Button openingBraceTypeOnNewLine;
	protected Button closingBraceTypeOnNewLine;
	
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		// The severity controls occupy the single column, and each checkbox then fills the width
		// on its own row.
		createMultiColumnSeverityEditor(parent, 1);
		
		openingBraceOnNewLine = new Button(parent, SWT.CHECK);
		openingBraceOnNewLine.setText("Opening braces should appear on a new line");
		openingBraceOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		closingBraceOnNewLine = new Button(parent, SWT.CHECK);
		closingBraceOnNewLine.setText("Closing braces should appear on a new line");
		closingBraceOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		openingBraceMethodOnNewLine = new Button(parent, SWT.CHECK);
		openingBraceMethodOnNewLine.setText("Opening brace for a method should appear on a new line");
		openingBraceMethodOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		closingBraceMethodOnNewLine = new Button(parent, SWT.CHECK);
		closingBraceMethodOnNewLine.setText("Closing brace for a method should appear on a new line");
		closingBraceMethodOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		openingBraceTypeOnNewLine= new Button(parent, SWT.CHECK);
		openingBraceTypeOnNewLine.setText("Opening brace for a type should appear on a new line");
		openingBraceTypeOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		closingBraceTypeOnNewLine = new Button(parent, SWT.CHECK);
		closingBraceTypeOnNewLine.setText("Closing brace for a type should appear on a new line");
		closingBraceTypeOnNewLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		// For any other rule type only the inherited fields are loaded, and the checkboxes keep
		// their current state.
		if (auditRule instanceof BracePositionAuditRule)
		{
			BracePositionAuditRule rule = (BracePositionAuditRule)auditRule;
			openingBraceOnNewLine.setSelection(rule.getOpeningBraceOnNewLine());
			closingBraceOnNewLine.setSelection(rule.getClosingBraceOnNewLine());
			openingBraceMethodOnNewLine.setSelection(rule.getOpeningBraceMethodOnNewLine());
			closingBraceMethodOnNewLine.setSelection(rule.getClosingBraceMethodOnNewLine());
			openingBraceTypeOnNewLine.setSelection(rule.getOpeningBraceTypeOnNewLine());
			closingBraceTypeOnNewLine.setSelection(rule.getClosingBraceTypeOnNewLine());
		}
	}
	
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof BracePositionAuditRule)
		{
			BracePositionAuditRule rule = (BracePositionAuditRule)auditRule;
			rule.setOpeningBraceOnNewLine(openingBraceOnNewLine.getSelection());
			rule.setClosingBraceOnNewLine(closingBraceOnNewLine.getSelection());
			rule.setOpeningBraceMethodOnNewLine(openingBraceMethodOnNewLine.getSelection());
			rule.setClosingBraceMethodOnNewLine(closingBraceMethodOnNewLine.getSelection());
			rule.setOpeningBraceTypeOnNewLine(openingBraceTypeOnNewLine.getSelection());
			rule.setClosingBraceTypeOnNewLine(closingBraceTypeOnNewLine.getSelection());
		}
	}

	/**
	 * The defaults are fixed here rather than read from the rule, and are set whatever the rule's
	 * type: only the general opening-brace box ends unchecked, and the other five are checked.
	 * These values reach the rule only when applyChanges runs.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		openingBraceOnNewLine.setSelection(false);
		closingBraceOnNewLine.setSelection(true);
		openingBraceMethodOnNewLine.setSelection(true);
		closingBraceMethodOnNewLine.setSelection(true);
		openingBraceTypeOnNewLine.setSelection(true);
		closingBraceTypeOnNewLine.setSelection(true);
	}
}
