/*
 * Builds an SWT editor with three check boxes for a PreferInterfacesToReflectionAuditRule, placed
 * below the base class's severity widgets. The boxes control checking of method invocation,
 * constructor invocation and field access. fillEditor copies the rule's three flags into the boxes
 * and applyChanges writes them back, one getter and setter pair per box. createEditor must be
 * called before the other methods, which use the buttons it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.PreferInterfacesToReflectionAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PreferInterfacesToReflectionAuditRuleEditor extends BasicAuditRuleEditor {
	
	/**
	 * Protected, so subclasses can reach the three check boxes.
	 */
	protected Button checkMethodInvocation;
	protected Button checkConstructorInvocation;
	protected Button checkFieldAccess;

	public void createEditor(Composite parent) {

		// Make the parent a two column layout
		GridLayout layout = new GridLayout();
		// Two columns match the severity widgets, and the check boxes below span both columns.
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Create the severity widgets
		createTwoColumnSeverityEditor(parent);

		// Create the "checkMethodInvocation" button
		checkMethodInvocation = new Button(parent, SWT.CHECK);
		checkMethodInvocation.setText("Check method invocation");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 puts each check box on its own full-width row.
		gridData.horizontalSpan = 2;
		checkMethodInvocation.setLayoutData(gridData);

		// Create the "checkConstructorInvocation" button
		checkConstructorInvocation = new Button(parent, SWT.CHECK);
		checkConstructorInvocation.setText("Check constructor invocation");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		checkConstructorInvocation.setLayoutData(gridData);

		// Create the "checkFieldAccess" button
		checkFieldAccess = new Button(parent, SWT.CHECK);
		checkFieldAccess.setText("Check field access");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		checkFieldAccess.setLayoutData(gridData);

	}	

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		// The base editor fills first. The flags are copied only when the rule is a
		// PreferInterfacesToReflectionAuditRule, and otherwise the boxes keep their current state.
		if (auditRule instanceof PreferInterfacesToReflectionAuditRule) {
			PreferInterfacesToReflectionAuditRule rule = (PreferInterfacesToReflectionAuditRule) auditRule;
			checkMethodInvocation.setSelection(rule.getCheckMethodInvocation());
			checkConstructorInvocation.setSelection(rule.getCheckConstructorInvocation());
			checkFieldAccess.setSelection(rule.getCheckFieldAccess());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof PreferInterfacesToReflectionAuditRule) {
			PreferInterfacesToReflectionAuditRule rule = (PreferInterfacesToReflectionAuditRule) auditRule;
			// Each setter takes the box's current checked state, so an unchecked box turns off
			// that kind of check in the rule.
			rule.setCheckMethodInvocation(checkMethodInvocation.getSelection());
			rule.setCheckConstructorInvocation(checkConstructorInvocation.getSelection());
			rule.setCheckFieldAccess(checkFieldAccess.getSelection());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// All three checks default to on. The values are fixed here and do not depend on the rule
		// passed in.
		checkMethodInvocation.setSelection(true);
		checkConstructorInvocation.setSelection(true);
		checkFieldAccess.setSelection(true);
	}
}
