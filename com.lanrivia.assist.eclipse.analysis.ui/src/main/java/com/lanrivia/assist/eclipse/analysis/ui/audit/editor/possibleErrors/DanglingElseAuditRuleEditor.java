/*
 * Builds the settings panel for DanglingElseAuditRule: a severity control and one check box that
 * limits flagging to dangling else clauses that are ambiguous. fillEditor copies the rule's flag
 * into the box, applyChanges writes it back, and restoreDefaults ticks it. The box is created in
 * createEditor, which has to run before the other methods.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors.DanglingElseAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DanglingElseAuditRuleEditor extends BasicAuditRuleEditor {

	/**
	 * Stays null until createEditor runs.
	 */
	protected Button onlyWhenAmbiguous;
	
	@Override
	public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);

        onlyWhenAmbiguous = new Button(parent, SWT.CHECK);
        onlyWhenAmbiguous.setText("Flag dangling else clauses only when they are ambiguous");
        onlyWhenAmbiguous.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);

		// A null or other rule type fails this test and leaves the box as it was.
		if (auditRule instanceof DanglingElseAuditRule) {
			DanglingElseAuditRule rule = (DanglingElseAuditRule)auditRule;
			onlyWhenAmbiguous.setSelection(rule.getOnlyWhenAmbiguous());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);

		if (auditRule instanceof DanglingElseAuditRule) {
			DanglingElseAuditRule editingRule = (DanglingElseAuditRule)auditRule;
            editingRule.setOnlyWhenAmbiguous(onlyWhenAmbiguous.getSelection());
		}
	}

	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// The default flags dangling else clauses only when they are ambiguous.
		onlyWhenAmbiguous.setSelection(true);
	}

}
