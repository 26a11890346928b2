/*
 * Editor for the XML attribute values spell-check rule. It adds a checkbox for ignoring words that
 * start with a percent sign, placed between the inherited mixed-case controls and the exclusion
 * list. To get that order, createEditor calls createButtonWidgets and createExclusionListEditor
 * separately instead of createBasicWidgets. fillEditor, applyChanges and restoreDefaults call the
 * superclass first, then handle this one flag, and the first two do so only when the rule is a
 * SpellCheckXMLAttributeValuesAuditRule.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckXMLAttributeValuesAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SpellCheckXMLAttributeValuesAuditRuleEditor extends SpellCheckMultiWordAuditRuleEditor
{
	/**
	 * Checkbox created in createEditor; it is null before that call.
	 */
	protected Button ignoreWordsStartingWithPercent;
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		createMultiColumnSeverityEditor(parent, 3);
		
		Composite group = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 4;
		group.setLayout(layout);
		
		// createBasicWidgets is skipped on purpose, because it would add the exclusion list right
		// after these buttons and leave no place for the percent-sign checkbox.
		createButtonWidgets(parent, group);
		
		ignoreWordsStartingWithPercent = new Button(parent, SWT.CHECK);
		ignoreWordsStartingWithPercent.setText("Ignore words that start with a percent sign (%)");
		// Spanning all three parent columns gives the checkbox its own full-width row, like the
		// upper-case and digit checkboxes above it.
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		ignoreWordsStartingWithPercent.setLayoutData(data);
		
		// Called last so the exclusion list sits below every checkbox; 3 matches the parent's
		// column count.
		createExclusionListEditor(parent, 3);
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		// Inherited settings load for any rule; the percent-sign flag is read only from the
		// matching rule type.
		super.fillEditor(auditRule);
		if (auditRule instanceof SpellCheckXMLAttributeValuesAuditRule)
		{
			SpellCheckXMLAttributeValuesAuditRule rule = (SpellCheckXMLAttributeValuesAuditRule) auditRule;
			
			ignoreWordsStartingWithPercent.setSelection(rule.getIgnoreWordsStartingWithPercent());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof SpellCheckXMLAttributeValuesAuditRule)
		{
			SpellCheckXMLAttributeValuesAuditRule rule = (SpellCheckXMLAttributeValuesAuditRule) auditRule;

			rule.setIgnoreWordsStartingWithPercent(ignoreWordsStartingWithPercent.getSelection());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		
		// The inherited controls are reset by the superclass call; this flag defaults to checked.
		ignoreWordsStartingWithPercent.setSelection(true);
	}
}
