package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.namingConventions;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithStructuredNamePatternEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PackageStructureAuditRuleEditor extends AuditRuleWithStructuredNamePatternEditor {

    /**
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithStructuredNamePatternEditor#getPrefixSeparator()
     */
    public String getPrefixSeparator() {
        // Package names are dot-separated, so "." is the separator used between the parts of the
        // structured pattern.
        return ".";
    }

    /**
     * Creates an editor that shows the severity and package name pattern for the audit rule.
     * 
     * @param parent
     *            the parent widget to contain the editor(s)
     */
    public void createEditor(Composite parent) {
        // A single column stacks the severity editor above the pattern editor.
        GridLayout gridLayout = new GridLayout();
        parent.setLayout(gridLayout);
        createOneColumnSeverityEditor(parent);
        createPatternEditor(parent, 1);
    }
}
