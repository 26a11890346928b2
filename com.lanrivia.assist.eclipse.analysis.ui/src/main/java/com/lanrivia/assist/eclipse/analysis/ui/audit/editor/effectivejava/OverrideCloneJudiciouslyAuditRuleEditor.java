/*
 * Builds an SWT editor with three check boxes for an OverrideCloneJudiciouslyAuditRule, placed
 * below the base class's severity widgets. The boxes cover clone methods that skip super.clone(),
 * protected clone methods in instantiable classes, and clone methods without a throws clause.
 * fillEditor copies the rule's three flags into the boxes, and applyChanges writes each box back
 * through its matching setter. createEditor must run first, because the other methods use the
 * buttons it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.OverrideCloneJudiciouslyAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class OverrideCloneJudiciouslyAuditRuleEditor extends BasicAuditRuleEditor {
	
	/**
	 * Protected, so subclasses can reach the three check boxes.
	 */
	protected Button missingSuperClone;
	protected Button nonPublicClone;
	protected Button missingThrowsClause;

	public void createEditor(Composite parent) {

		// Make the parent a two column layout
		GridLayout layout = new GridLayout();
		// Two columns hold the severity widgets, and each check box spans both columns.
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Create the severity widgets
		createTwoColumnSeverityEditor(parent);

		// Create the "missingSuperClone" button
		missingSuperClone = new Button(parent, SWT.CHECK);
		missingSuperClone.setText("Detect overrideable clone methods that do not invoke \"super.clone()\"");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The span of 2 gives the check box a full row under the severity widgets.
		gridData.horizontalSpan = 2;
		missingSuperClone.setLayoutData(gridData);

		// Create the "nonPublicClone" button
		nonPublicClone = new Button(parent, SWT.CHECK);
		nonPublicClone.setText("Detect protected clone methods in instantiable classes.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		nonPublicClone.setLayoutData(gridData);

		// Create the "missingThrowsClause" button
		missingThrowsClause = new Button(parent, SWT.CHECK);
		missingThrowsClause.setText("Detect overrideable clone methods that omit the throws clause.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		missingThrowsClause.setLayoutData(gridData);

	}	

	@Override
	public void fillEditor(AuditRule auditRule) {
		// The base editor fills its part first. The three flags are copied only for an
		// OverrideCloneJudiciouslyAuditRule, and other rules leave the boxes unchanged.
		super.fillEditor(auditRule);
		if (auditRule instanceof OverrideCloneJudiciouslyAuditRule) {
			OverrideCloneJudiciouslyAuditRule rule = (OverrideCloneJudiciouslyAuditRule) auditRule;
			missingSuperClone.setSelection(rule
					.getMissingSuperClone());
			nonPublicClone.setSelection(rule.getNonPublicClone());
			missingThrowsClause.setSelection(rule.getMissingThrowsClause());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof OverrideCloneJudiciouslyAuditRule) {
			OverrideCloneJudiciouslyAuditRule rule = (OverrideCloneJudiciouslyAuditRule) auditRule;
			// Each setter receives the current checked state, so clearing a box disables that
			// detection in the rule.
			rule.setMissingSuperClone(missingSuperClone
					.getSelection());
			rule.setNonPublicClone(nonPublicClone.getSelection());
			rule.setMissingThrowsClause(missingThrowsClause.getSelection());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// All three detections default to on. These values are set here without reading the rule,
		// for any rule type.
		missingSuperClone.setSelection(true);
		nonPublicClone.setSelection(true);
		missingThrowsClause.setSelection(true);
	}
}
