/*
 * Builds the settings panel for InvokeSynchronizedMethodInLoopAuditRule: a severity control and
 * one check box that allows JDK methods to be invoked in loops. fillEditor copies the rule's flag
 * into the box, applyChanges writes it back, and restoreDefaults clears it. The box is created in
 * createEditor, which therefore has to run before the other methods.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.performance.InvokeSynchronizedMethodInLoopAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class InvokeSynchronizedMethodInLoopAuditRuleEditor extends BasicAuditRuleEditor {

    /**
     * Mirrors the rule's allowJDKMethods property and stays null until createEditor runs.
     */
    private Button allowJDKMethods;

    public InvokeSynchronizedMethodInLoopAuditRuleEditor() {
        super();
    }
    
    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);

        allowJDKMethods = new Button(parent, SWT.CHECK);
        allowJDKMethods.setText("Allow methods from the JDK to be invoked in loops");
        allowJDKMethods.setLayoutData(new GridData());
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        if (auditRule instanceof InvokeSynchronizedMethodInLoopAuditRule) {
            InvokeSynchronizedMethodInLoopAuditRule editingRule = (InvokeSynchronizedMethodInLoopAuditRule) auditRule;
            // Runs only for the matching rule type; a null or other rule leaves the box as it was.
            allowJDKMethods.setSelection(editingRule.getAllowJDKMethods());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);
        if (auditRule instanceof InvokeSynchronizedMethodInLoopAuditRule) {
            InvokeSynchronizedMethodInLoopAuditRule editingRule = (InvokeSynchronizedMethodInLoopAuditRule) auditRule;
            editingRule.setAllowJDKMethods(allowJDKMethods.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // The default is unticked, so a reset does not allow JDK methods in loops until the user
        // ticks the box and applies.
        allowJDKMethods.setSelection(false);
    }

}
