/*
 * Builds an SWT editor with two check boxes for a MinimizeScopeOfLocalVariablesAuditRule, placed
 * below the base class's severity widgets. One box detects local declarations without an
 * initializer and the other detects while-loops that could become for-loops. fillEditor copies the
 * rule's two flags into the boxes and applyChanges writes the boxes back. createEditor must run
 * first, because all three of the other methods use the buttons it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.MinimizeScopeOfLocalVariablesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class MinimizeScopeOfLocalVariablesAuditRuleEditor extends BasicAuditRuleEditor {
	
	/**
	 * Protected, so subclasses can reach both check boxes.
	 */
	protected Button detectVariablesWithoutInitializers;
	protected Button detectConvertibleWhileLoops;

	public void createEditor(Composite parent) {

		// Make the parent a two column layout
		GridLayout layout = new GridLayout();
		// Two columns match the severity widgets, and the check boxes below span both columns.
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Create the severity widgets
		createTwoColumnSeverityEditor(parent);

		// Create the "detectVariablesWithoutInitializers" button
		detectVariablesWithoutInitializers = new Button(parent, SWT.CHECK);
		detectVariablesWithoutInitializers.setText("Detect local variable declarations that have no initializer.");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 gives the check box a full-width row of its own.
		gridData.horizontalSpan = 2;
		detectVariablesWithoutInitializers.setLayoutData(gridData);

		// Create the "detectConvertibleWhileLoops" button
		detectConvertibleWhileLoops = new Button(parent, SWT.CHECK);
		detectConvertibleWhileLoops.setText("Detect while-loops that may be converted to for-loops.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		detectConvertibleWhileLoops.setLayoutData(gridData);

	}	

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		// The base editor fills first. The flags are copied only when the rule has this exact type
		// or a subtype, and otherwise the boxes keep their state.
		if (auditRule instanceof MinimizeScopeOfLocalVariablesAuditRule) {
			MinimizeScopeOfLocalVariablesAuditRule rule = (MinimizeScopeOfLocalVariablesAuditRule) auditRule;
			detectVariablesWithoutInitializers.setSelection(rule
					.getDetectVariablesWithoutInitializers());
			detectConvertibleWhileLoops.setSelection(rule.getDetectConvertibleWhileLoops());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof MinimizeScopeOfLocalVariablesAuditRule) {
			MinimizeScopeOfLocalVariablesAuditRule rule = (MinimizeScopeOfLocalVariablesAuditRule) auditRule;
			// Each box's checked state goes to the setter of the same name, so an unchecked box
			// turns that detection off in the rule.
			rule.setDetectVariablesWithoutInitializers(detectVariablesWithoutInitializers
					.getSelection());
			rule.setDetectConvertibleWhileLoops(detectConvertibleWhileLoops.getSelection());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// Both detections default to on. The values are fixed here rather than read from the rule.
		detectVariablesWithoutInitializers.setSelection(true);
		detectConvertibleWhileLoops.setSelection(true);
	}
}
