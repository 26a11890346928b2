package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.DisallowArrayInitializersAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor that can edit the various options for an audit rule that extends the
 * <code>DisallowArrayInitializersAuditRule</code> class.
 */
public class DisallowArrayInitializersAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Mirrors the rule's allowEmptyInitializer flag in both fillEditor and applyChanges.
	 */
	protected Button allowEmptyInitializer;

	/**
	 * Create the editing controls for this editor.
	 *
	 * @param parent  The parent for the controls of this editor.
	 */
	public void createEditor(Composite parent)
	{
		// A default GridLayout has one column, matching the one-column severity editor and the
		// single check box below.
		parent.setLayout(new GridLayout());
		createOneColumnSeverityEditor(parent);
		this.allowEmptyInitializer = new Button(parent, SWT.CHECK);
		this.allowEmptyInitializer.setText("Allow empty initializers");
		this.allowEmptyInitializer.setLayoutData(new GridData());
	}

	/**
	 * Fill the editing controls with information from the audit rule.
	 *
	 * @param auditRule  The audit rule that is used to fill the editor.
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof DisallowArrayInitializersAuditRule)
		{
			DisallowArrayInitializersAuditRule daiAuditRule = (DisallowArrayInitializersAuditRule) auditRule;
			// Other rule types leave the check box as it is.
			this.allowEmptyInitializer.setSelection(daiAuditRule.getAllowEmptyInitializer());
		}
	}

	/**
	 * Update the audit rule to have the values from the editing controls.
	 *
	 * @param auditRule  The audit rule that use to store the changes from the editor.
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof DisallowArrayInitializersAuditRule)
		{
			DisallowArrayInitializersAuditRule daiAuditRule = (DisallowArrayInitializersAuditRule) auditRule;
			daiAuditRule.setAllowEmptyInitializer(this.allowEmptyInitializer.getSelection());
		}
	}

	/**
	 * Set the editors controls so that they reflec the default values.
	 *
	 * @param auditRule  The audit rule that is used to get the default values.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		// The default allows empty initializers. Only the check box changes here; the rule gets
		// the value when applyChanges runs.
		this.allowEmptyInitializer.setSelection(true);
	}
}
