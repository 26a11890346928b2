/*
 * Provides the settings panel for the local-variable commenting rule: a severity area plus one
 * checkbox, held in skipCollections, that maps to the rule's skip-collections flag. createEditor
 * builds the widgets and must come first. fillEditor reads the flag into the checkbox,
 * applyChanges writes it back, and restoreDefaults checks the box without touching the rule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.comments.CommentLocalVariablesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for the CommentLocalVariablesAuditRule.
 *
 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.comments.CommentLocalVariablesAuditRule
 */
public class CommentLocalVariablesAuditRuleEditor extends BasicAuditRuleEditor {

    /**
     * Protected, so subclasses can reach the checkbox; it stays null until createEditor runs.
     */
    protected Button skipCollections;
    
    public void createEditor(Composite parent) {
        // Number of columns.
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // Severity editor.
        createMultiColumnSeverityEditor(parent, 1);        
        
        // The 'skip collections' control.
        skipCollections = new Button(parent, SWT.CHECK);
        skipCollections.setText("Don't require comments for collection-valued variables");
        skipCollections.setLayoutData(new GridData());
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);
        // A rule of another type leaves the checkbox showing whatever state it already had.
        if (auditRule instanceof CommentLocalVariablesAuditRule) {
            CommentLocalVariablesAuditRule rule = (CommentLocalVariablesAuditRule)auditRule;
            skipCollections.setSelection(rule.getSkipCollections());            
        }
    }

    public void applyChanges(AuditRule auditRule) {
        super.applyChanges(auditRule);
        if (auditRule instanceof CommentLocalVariablesAuditRule) {
            CommentLocalVariablesAuditRule rule = (CommentLocalVariablesAuditRule)auditRule;
            rule.setSkipCollections(skipCollections.getSelection());
        }
    }
    
    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // The default is checked, so collection-valued variables are exempt until the user clears
        // the box and applies the change.
        skipCollections.setSelection(true);
    }
}
