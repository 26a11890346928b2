/*
 * Builds an SWT editor that places five check boxes for AlwaysOverrideToStringAuditRule options
 * below the base class's severity widgets, and moves each option between the rule and its box.
 * createEditor must run before the other methods, because they use the buttons it creates.
 * fillEditor reads each of the five options from the rule into its box, and applyChanges writes
 * each box back through the matching setter, so the getter and setter calls must stay paired field
 * for field. restoreDefaults sets fixed values and does not read the rule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.AlwaysOverrideToStringAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AlwaysOverrideToStringAuditRuleEditor extends BasicAuditRuleEditor {
	/**
	 * Each field holds the check box for the rule option of the same name.
	 */
	private Button checkMemberClasses;
	private Button checkLocalClasses;
	private Button checkAnonClasses;
	private Button allowInheritedMethod;
	private Button checkOnlyInstance;

	public void createEditor(Composite parent) {

		// Make the parent a two column layout
		GridLayout layout = new GridLayout();
		// The grid has two columns for the severity widgets, and every check box spans both of
		// them.
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Create the severity widgets
		createTwoColumnSeverityEditor(parent);

		// Create the checkMemberClasses button
		checkMemberClasses = new Button(parent, SWT.CHECK);
		checkMemberClasses.setText("Check member classes");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns puts each check box on its own full-width row under the severity
		// widgets.
		gridData.horizontalSpan = 2;
		checkMemberClasses.setLayoutData(gridData);

		// Create the checkLocalClasses button
		checkLocalClasses = new Button(parent, SWT.CHECK);
		checkLocalClasses.setText("Check local classes");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		checkLocalClasses.setLayoutData(gridData);

		// Create the checkAnonClasses button
		checkAnonClasses = new Button(parent, SWT.CHECK);
		checkAnonClasses.setText("Check anonymous classes");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		checkAnonClasses.setLayoutData(gridData);

		// Create the allowInheritedMethod button
		allowInheritedMethod = new Button(parent, SWT.CHECK);
		allowInheritedMethod.setText("Allow inherited method (other than Object)");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		allowInheritedMethod.setLayoutData(gridData);

		// Create the checkOnlyInstance button
		checkOnlyInstance = new Button(parent, SWT.CHECK);
		checkOnlyInstance.setText("Check only classes with instance fields");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		checkOnlyInstance.setLayoutData(gridData);

	}	

	@Override
	public void fillEditor(AuditRule auditRule) {
		// The base editor fills its part first. The options are copied only when the rule is an
		// AlwaysOverrideToStringAuditRule, and for other rules the boxes keep their current state.
		super.fillEditor(auditRule);
		if (auditRule instanceof AlwaysOverrideToStringAuditRule) {
			AlwaysOverrideToStringAuditRule rule = (AlwaysOverrideToStringAuditRule) auditRule;
			checkMemberClasses.setSelection(rule.getCheckMemberClasses());
			checkLocalClasses.setSelection(rule.getCheckLocalClasses());
			checkAnonClasses.setSelection(rule.getCheckAnonClasses());
			allowInheritedMethod.setSelection(rule.getAllowInheritedMethod());
			checkOnlyInstance.setSelection(rule.getCheckOnlyInstance());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof AlwaysOverrideToStringAuditRule) {
			AlwaysOverrideToStringAuditRule rule = (AlwaysOverrideToStringAuditRule) auditRule;
			// Each setter receives the box's current checked state, so an unchecked box writes
			// false to the rule.
			rule.setCheckMemberClasses(checkMemberClasses.getSelection());
			rule.setCheckLocalClasses(checkLocalClasses.getSelection());
			rule.setCheckAnonClasses(checkAnonClasses.getSelection());
			rule.setAllowInheritedMethod(allowInheritedMethod.getSelection());
			rule.setCheckOnlyInstance(checkOnlyInstance.getSelection());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// The defaults are fixed here rather than read from the rule, and they apply whatever the
		// rule's type. Only member-class checking is turned on.
		checkMemberClasses.setSelection(true);
		checkLocalClasses.setSelection(false);
		checkAnonClasses.setSelection(false);
		allowInheritedMethod.setSelection(false);
		checkOnlyInstance.setSelection(false);
	}
}
