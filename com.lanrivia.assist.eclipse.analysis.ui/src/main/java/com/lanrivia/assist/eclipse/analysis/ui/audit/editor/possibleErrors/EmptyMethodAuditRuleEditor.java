/*
 * Builds the settings panel for EmptyMethodAuditRule: a severity control and three check boxes
 * that exempt methods with comments in the body, methods that override other methods, and
 * constructors from the rule. fillEditor copies the rule's three flags into the boxes,
 * applyChanges writes them back, and restoreDefaults clears all three. createEditor creates the
 * boxes and has to run before the other methods.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors.EmptyMethodAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EmptyMethodAuditRuleEditor extends BasicAuditRuleEditor {

	private Button ignoreComments;
	private Button ignoreOverride;
	private Button ignoreConstructors;
	
    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);

        // These boxes get no layout data, so the GridLayout places each at its default size on its
        // own row and does not stretch them across the panel.
        ignoreComments = new Button(parent, SWT.CHECK);
        ignoreComments.setText("Ignore methods with comments in the body");
        
        ignoreOverride = new Button(parent, SWT.CHECK);
        ignoreOverride.setText("Ignore methods that override other methods");

        ignoreConstructors = new Button(parent, SWT.CHECK);
        ignoreConstructors.setText("Ignore constructors");
    }

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);

		// The three flags are copied only for the matching rule type; a null or other rule leaves
		// the boxes unchanged.
		if (auditRule instanceof EmptyMethodAuditRule) {
			EmptyMethodAuditRule rule = (EmptyMethodAuditRule)auditRule;
			ignoreComments.setSelection(rule.getIgnoreComments());
			ignoreOverride.setSelection(rule.getIgnoreOverride());
			ignoreConstructors.setSelection(rule.getIgnoreConstructors());
		}			
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);

		if (auditRule instanceof EmptyMethodAuditRule) {
			EmptyMethodAuditRule rule = (EmptyMethodAuditRule)auditRule;
			rule.setIgnoreComments(ignoreComments.getSelection());			
			rule.setIgnoreOverride(ignoreOverride.getSelection());			
			rule.setIgnoreConstructors(ignoreConstructors.getSelection());			
		}			
	}

	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		
		// All exemptions are off by default, so every empty method, including an overriding one or
		// a constructor, is reported once the reset is applied to the rule.
		ignoreComments.setSelection(false);
		ignoreOverride.setSelection(false);
		ignoreConstructors.setSelection(false);
	}


}
