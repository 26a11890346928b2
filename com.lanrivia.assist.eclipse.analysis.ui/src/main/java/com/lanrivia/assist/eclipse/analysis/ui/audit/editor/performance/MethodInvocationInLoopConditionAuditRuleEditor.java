/*
 * Lays out a settings panel with the severity control above a one-column list of the methods whose
 * invocations are allowed; list handling comes from AuditRuleWithMethodListEditor.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.performance;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithMethodListEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MethodInvocationInLoopConditionAuditRuleEditor
        extends AuditRuleWithMethodListEditor {

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        createOneColumnSeverityEditor(parent);
        
        createMethodListEditor(parent, 1, "Allow invocations of:");
    }

}
