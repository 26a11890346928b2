/*
 * Builds SWT controls for an unnecessary-exceptions audit rule and copies its three switches
 * between the check boxes and the rule. createEditor must run before the other methods, which read
 * and write the widgets it makes. Each of those methods calls the superclass first so its settings
 * are handled too.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.UnnecessaryExceptionsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UnnecessaryExceptionsAuditRuleEditor extends BasicAuditRuleEditor {

	protected Button ignoreUnchecked;
	protected Button allowSubtypes;
	protected Button ignoreOverridden;
	
	public void createEditor(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		// A single column stacks the severity editor and each check box on its own row, with each
		// check box stretched across the width.
		parent.setLayout(layout);
		
		createMultiColumnSeverityEditor(parent, 1);

		ignoreUnchecked = new Button(parent, SWT.CHECK);
		ignoreUnchecked.setText("Allow unchecked exceptions to be declared");
		ignoreUnchecked.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
		
		allowSubtypes = new Button(parent, SWT.CHECK);
		allowSubtypes.setText("Allow exceptions to be declared if subtype is thrown");
		allowSubtypes.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
		
		ignoreOverridden = new Button(parent, SWT.CHECK);
		ignoreOverridden.setText("Allow overridden exceptions to be declared");
		ignoreOverridden.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
	}

	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		// Other rule types get only the superclass's settings filled in.
		if (!(auditRule instanceof UnnecessaryExceptionsAuditRule))
			return;
		UnnecessaryExceptionsAuditRule rule = (UnnecessaryExceptionsAuditRule) auditRule;

		ignoreUnchecked.setSelection(rule.getIgnoreUncheckedExceptions());
		allowSubtypes.setSelection(rule.getAllowIfSubtypeThrown());
		ignoreOverridden.setSelection(rule.getIgnoreOverriddenExceptions());
	}

	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);

		// The type check comes after the superclass call, so the superclass's settings are still
		// applied to rules of any type.
		if (!(auditRule instanceof UnnecessaryExceptionsAuditRule))
			return;
		UnnecessaryExceptionsAuditRule rule = (UnnecessaryExceptionsAuditRule) auditRule;

		rule.setIgnoreUncheckedExceptions(ignoreUnchecked.getSelection());
		rule.setAllowIfSubtypeThrown(allowSubtypes.getSelection());
		rule.setIgnoreOverriddenExceptions(ignoreOverridden.getSelection());
	}

	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);

		// By default only the unchecked-exceptions allowance is on; the subtype and overridden
		// allowances are off.
		ignoreUnchecked.setSelection(true);
		allowSubtypes.setSelection(false);
		ignoreOverridden.setSelection(false);
	}
}
