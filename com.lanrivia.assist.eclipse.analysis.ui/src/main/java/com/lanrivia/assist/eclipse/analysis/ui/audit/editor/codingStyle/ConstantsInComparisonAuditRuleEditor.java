package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.ConstantsInComparisonAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor that can edit the various options for the <code>ConstantsInComparisonAuditRule</code>.
 */
public class ConstantsInComparisonAuditRuleEditor extends BasicAuditRuleEditor
{
	/** Selected when constants must be on the left side of a comparison. */
	protected Button constantsOnLeft;
	/** Selected when constants must be on the right side of a comparison. */
	protected Button constantsOnRight;

	/**
	 * Create the editing controls for this editor.
	 *
	 * @param parent  The parent for the controls of this editor.
	 */
	public void createEditor(Composite parent)
	{
		// create a GridLayout that will layout the controls in the parent.
		GridLayout layout = new GridLayout();
		// One column, so each radio button sits on its own row.
		layout.numColumns = 1;
		parent.setLayout(layout);

		// create a severity editor for this audit rule.
		createMultiColumnSeverityEditor(parent, 1);

		// create a button indicating that the contsant should be on the left side.
		this.constantsOnLeft = new Button(parent, SWT.RADIO);
		this.constantsOnLeft.setText("Require constants to be on the left side of comparisons");
		this.constantsOnLeft.setLayoutData(new GridData());

		// create a button indicating that the contsant should be on the right side.
		this.constantsOnRight = new Button(parent, SWT.RADIO);
		this.constantsOnRight.setText("Require constants to be on the right side of comparisons");
		this.constantsOnRight.setLayoutData(new GridData());
	}

	/**
	 * Fill the editing controls with information from the audit rule.
	 *
	 * @param auditRule  The audit rule that is used to fill the editor.
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof ConstantsInComparisonAuditRule)
		{
			ConstantsInComparisonAuditRule cicAuditRule = (ConstantsInComparisonAuditRule) auditRule;
			// Any side other than "left" shows as right, so exactly one button is selected after
			// filling.
			boolean onLeft = cicAuditRule.getConstantSide().equals("left");
			this.constantsOnLeft.setSelection(onLeft);
			this.constantsOnRight.setSelection(!onLeft);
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
		if (auditRule instanceof ConstantsInComparisonAuditRule)
		{
			ConstantsInComparisonAuditRule cicAuditRule = (ConstantsInComparisonAuditRule) auditRule;
			String side;
			// The side is stored as the string "left" or "right". With neither button selected,
			// "right" is written.
			if (this.constantsOnLeft.getSelection()) side = "left";
			else side = "right";
			cicAuditRule.setConstantSide(side);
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
		// Both buttons are set because setSelection on a radio button does not clear its siblings;
		// leaving one out could show two selected. The rule itself changes only in applyChanges.
		this.constantsOnLeft.setSelection(true);
		this.constantsOnRight.setSelection(false);
	}
}
