/*
 * Base editor for multi-word spell-check rules: it builds controls for how mixed-case words are
 * handled, for upper-case and digit-bearing words and for the exclusion list. It also moves these
 * settings between the controls and any ISpellCheckMultiWordAuditRule. createEditor gives the
 * parent three columns, adds the severity editor and a borderless four-column group, then calls
 * createBasicWidgets. That method runs createButtonWidgets and then the exclusion list editor.
 * Subclasses call these two methods with their own group so that they can place extra widgets
 * before, between or after them. The rule's integer identifier response is shown as three radio
 * buttons and read back from whichever one is selected.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.ISpellCheckMultiWordAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SpellCheckMultiWordAuditRuleEditor extends SpellCheckAuditRuleEditor
{
	/**
	 * These three radio buttons share one composite, so a user click on one deselects the others;
	 * programmatic setSelection does not do this.
	 */
	protected Button ignoreIdentifiers;
	protected Button checkIdentifiers;
	protected Button reportIdentifiers;
	protected Button ignoreUpperCaseWords;
	protected Button ignoreWordsWithDigits;
	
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
		
		createBasicWidgets(parent, group);
	}
	
	/**
	 * The button widgets are created before the exclusion list so that the list appears below
	 * them; 3 is the span that fits the parent's three columns.
	 */
	public void createBasicWidgets(Composite parent, Composite group)
	{
		createButtonWidgets(parent, group);
		createExclusionListEditor(parent, 3);
	}
	
	/**
	 * The group should have four columns, so the label and the three radio buttons fill exactly
	 * one row of it.
	 */
	public void createButtonWidgets(Composite parent, Composite group)
	{
		Label label = new Label(group, SWT.NONE);
		label.setText("Mixed case words should be:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ignoreIdentifiers = new Button(group, SWT.RADIO);
		ignoreIdentifiers.setText("Ignored");
		ignoreIdentifiers.setLayoutData(new GridData());
		
		checkIdentifiers = new Button(group, SWT.RADIO);
		checkIdentifiers.setText("Split");
		checkIdentifiers.setLayoutData(new GridData());
		
		reportIdentifiers = new Button(group, SWT.RADIO);
		reportIdentifiers.setText("Reported");
		reportIdentifiers.setLayoutData(new GridData());
		
		// These checkboxes go on the parent rather than the group, and each spans three columns so
		// it gets a row of its own.
		ignoreUpperCaseWords = new Button(parent, SWT.CHECK);
		ignoreUpperCaseWords.setText("Ignore words in upper case");
		GridData data = new GridData();
		data.horizontalSpan = 3;
		ignoreUpperCaseWords.setLayoutData(data);
		
		ignoreWordsWithDigits = new Button(parent, SWT.CHECK);
		ignoreWordsWithDigits.setText("Ignore words containing digits");
		data = new GridData();
		data.horizontalSpan = 3;
		ignoreWordsWithDigits.setLayoutData(data);
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof ISpellCheckMultiWordAuditRule)
		{
			ISpellCheckMultiWordAuditRule rule = (ISpellCheckMultiWordAuditRule) auditRule;
			
			// Each radio button is selected only when its constant equals the stored value. If the
			// value matches none of the three, all of them end up unselected, and applyChanges
			// would then store REPORT_IDENTIFIERS.
			int identifierResponse = rule.getIdentifierResponse();
			ignoreIdentifiers.setSelection(identifierResponse == ISpellCheckMultiWordAuditRule.IGNORE_IDENTIFIERS);
			checkIdentifiers.setSelection(identifierResponse == ISpellCheckMultiWordAuditRule.SPLIT_IDENTIFIERS);
			reportIdentifiers.setSelection(identifierResponse == ISpellCheckMultiWordAuditRule.REPORT_IDENTIFIERS);
			
			ignoreUpperCaseWords.setSelection(rule.getIgnoreUpperCaseWords());
			ignoreWordsWithDigits.setSelection(rule.getIgnoreWordsWithDigits());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof ISpellCheckMultiWordAuditRule)
		{
			ISpellCheckMultiWordAuditRule rule = (ISpellCheckMultiWordAuditRule) auditRule;

			int identifierResponse;
			// The first selected button wins. With nothing selected, the final else yields
			// REPORT_IDENTIFIERS.
			if (ignoreIdentifiers.getSelection())
				identifierResponse = ISpellCheckMultiWordAuditRule.IGNORE_IDENTIFIERS;
			else if (checkIdentifiers.getSelection())
				identifierResponse = ISpellCheckMultiWordAuditRule.SPLIT_IDENTIFIERS;
			else
				identifierResponse = ISpellCheckMultiWordAuditRule.REPORT_IDENTIFIERS;
			rule.setIdentifierResponse(identifierResponse);
			
			rule.setIgnoreUpperCaseWords(ignoreUpperCaseWords.getSelection());
			rule.setIgnoreWordsWithDigits(ignoreWordsWithDigits.getSelection());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		
		// Every radio button is set explicitly, because setSelection on one does not clear its
		// siblings.
		ignoreIdentifiers.setSelection(true);
		checkIdentifiers.setSelection(false);
		reportIdentifiers.setSelection(false);
		
		ignoreUpperCaseWords.setSelection(true);
		// Defaults: mixed-case words ignored, upper-case words ignored, words with digits checked.
		ignoreWordsWithDigits.setSelection(false);
	}
}
