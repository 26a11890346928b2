/*
 * Builds an SWT editor with two check boxes below the base class's severity widgets, one for
 * interfaces that extend Cloneable and one for classes that implement it. It copies these two
 * options between an AvoidSubtypingCloneableAuditRule and the boxes. createEditor must run before
 * fillEditor, applyChanges or restoreDefaults, because they use the buttons it makes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.AvoidSubtypingCloneableAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AvoidSubtypingCloneableAuditRuleEditor extends BasicAuditRuleEditor {
	
	/**
	 * Protected, so subclasses can read or change these check boxes.
	 */
	protected Button interfaceSubtypes;
	protected Button classSubtypes;

	public void createEditor(Composite parent) {

		// Make the parent a two column layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Create the severity widgets
		createTwoColumnSeverityEditor(parent);

		// Create the "interfaceSubtypes" button
		interfaceSubtypes = new Button(parent, SWT.CHECK);
		interfaceSubtypes.setText("Detect interfaces that extend Cloneable");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both grid columns puts each check box on its own row beneath the severity
		// widgets.
		gridData.horizontalSpan = 2;
		interfaceSubtypes.setLayoutData(gridData);

		// Create the "classSubtypes" button
		classSubtypes = new Button(parent, SWT.CHECK);
		classSubtypes.setText("Detect classes that implement Cloneable");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		classSubtypes.setLayoutData(gridData);

	}	

	@Override
	public void fillEditor(AuditRule auditRule) {
		// The options are copied only for an AvoidSubtypingCloneableAuditRule, and other rule
		// types leave the boxes as they are.
		super.fillEditor(auditRule);
		if (auditRule instanceof AvoidSubtypingCloneableAuditRule) {
			AvoidSubtypingCloneableAuditRule rule = (AvoidSubtypingCloneableAuditRule) auditRule;
			interfaceSubtypes.setSelection(rule
					.getInterfaceSubtypes());
			classSubtypes.setSelection(rule.getClassSubtypes());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof AvoidSubtypingCloneableAuditRule) {
			AvoidSubtypingCloneableAuditRule rule = (AvoidSubtypingCloneableAuditRule) auditRule;
			rule.setInterfaceSubtypes(interfaceSubtypes
					.getSelection());
			rule.setClassSubtypes(classSubtypes.getSelection());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// These are fixed defaults, independent of the rule passed in: interface detection on and
		// class detection off.
		interfaceSubtypes.setSelection(true);
		classSubtypes.setSelection(false);
	}
}
