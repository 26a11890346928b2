/*
 * Builds the settings panel for the spell-check-comments rule and moves three comment-kind flags
 * between checkboxes and that rule. createEditor gives the parent one column, adds the severity
 * editor, then a borderless four-column row holding a label and the End-of-line, C-style and
 * Javadoc checkboxes. That same row is passed to the inherited createBasicWidgets, which adds the
 * mixed-case row and the remaining options. fillEditor and applyChanges let the superclass handle
 * the inherited settings first, then touch the three flags only for a SpellCheckCommentsAuditRule.
 * createEditor must run before the other methods, because they dereference the checkbox fields it
 * assigns.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckCommentsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SpellCheckCommentsAuditRuleEditor extends SpellCheckMultiWordAuditRuleEditor
{
	/**
	 * Checkboxes created in createEditor; they stay null until it has run.
	 */
	protected Button checkEndOfLine;
	protected Button checkCStyle;
	protected Button checkJavadoc;
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		// The column count passed here matches the single column just set on the parent.
		createMultiColumnSeverityEditor(parent, 1);
		
		Composite group = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		layout = new GridLayout();
		// Zero margins keep the group's widgets in line with the widgets placed directly on the
		// parent.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Four columns hold one label plus three buttons, so this row and the mixed-case row added
		// later to the same group line up column by column.
		layout.numColumns = 4;
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.NONE);
		label.setText("Check the following comments:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		checkEndOfLine = new Button(group, SWT.CHECK);
		checkEndOfLine.setText("End-of-line");
		checkEndOfLine.setLayoutData(new GridData());
		
		checkCStyle = new Button(group, SWT.CHECK);
		checkCStyle.setText("C-style");
		checkCStyle.setLayoutData(new GridData());
		
		checkJavadoc = new Button(group, SWT.CHECK);
		checkJavadoc.setText("Javadoc");
		checkJavadoc.setLayoutData(new GridData());
		
		// Passing this group makes the mixed-case label and radio buttons the group's second row,
		// directly under the comment-kind checkboxes.
		createBasicWidgets(parent, group);
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		// The inherited settings load even when the rule is another type; the three checkboxes are
		// left untouched in that case.
		super.fillEditor(auditRule);
		if (auditRule instanceof SpellCheckCommentsAuditRule)
		{
			SpellCheckCommentsAuditRule rule = (SpellCheckCommentsAuditRule) auditRule;
			
			checkEndOfLine.setSelection(rule.getCheckEndOfLine());
			checkCStyle.setSelection(rule.getCheckCStyle());
			checkJavadoc.setSelection(rule.getCheckJavadoc());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof SpellCheckCommentsAuditRule)
		{
			SpellCheckCommentsAuditRule rule = (SpellCheckCommentsAuditRule) auditRule;

			rule.setCheckEndOfLine(checkEndOfLine.getSelection());
			rule.setCheckCStyle(checkCStyle.getSelection());
			rule.setCheckJavadoc(checkJavadoc.getSelection());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		// Only the widgets are reset here; the rule itself changes when applyChanges is later
		// called. All three comment kinds default to checked.
		super.restoreDefaults(auditRule);
		
		checkEndOfLine.setSelection(true);
		checkCStyle.setSelection(true);
		checkJavadoc.setSelection(true);
	}
}
