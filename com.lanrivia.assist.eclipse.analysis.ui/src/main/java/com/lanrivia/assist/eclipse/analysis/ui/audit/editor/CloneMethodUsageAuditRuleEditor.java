/*
 * Edits the two boolean options of a CloneMethodUsageAuditRule through two checkboxes below the
 * severity editor. It copies them from the rule in fillEditor, writes them back in applyChanges,
 * and sets both to checked in restoreDefaults, each after the inherited step.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CloneMethodUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CloneMethodUsageAuditRuleEditor extends BasicAuditRuleEditor
{
	protected Button invokeSuper;
	protected Button makeFinal;
	
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		createMultiColumnSeverityEditor(parent, 1);
		
		invokeSuper = new Button(parent, SWT.CHECK);
		invokeSuper.setText("Invoke super.clone() from clone()");
		invokeSuper.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		makeFinal = new Button(parent, SWT.CHECK);
		makeFinal.setText("Make clone() methods final for security purposes");
		makeFinal.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		// Rules of another type leave both boxes unchanged.
		if (auditRule instanceof CloneMethodUsageAuditRule)
		{
			CloneMethodUsageAuditRule rule = (CloneMethodUsageAuditRule)auditRule;
			invokeSuper.setSelection(rule.getInvokeSuper());
			makeFinal.setSelection(rule.getMakeFinal());
		}
	}
	
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof CloneMethodUsageAuditRule)
		{
			CloneMethodUsageAuditRule rule = (CloneMethodUsageAuditRule)auditRule;
			rule.setInvokeSuper(invokeSuper.getSelection());
			rule.setMakeFinal(makeFinal.getSelection());
		}
	}
	
	/**
	 * Both defaults are checked regardless of the rule passed, and they reach the rule only
	 * through applyChanges.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		invokeSuper.setSelection(true);
		makeFinal.setSelection(true);
	}
}
