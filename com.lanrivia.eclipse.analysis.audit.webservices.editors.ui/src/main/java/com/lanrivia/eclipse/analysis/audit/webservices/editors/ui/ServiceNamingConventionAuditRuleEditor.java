package com.lanrivia.eclipse.analysis.audit.webservices.editors.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to edit service naming convention rules
 *
 */
public class ServiceNamingConventionAuditRuleEditor extends NamingConventionAuditRuleEditor {

    /**
     * create the content of the editor
     *
     * @param parent the parent composite of the editor
     */
    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        // Two columns here matches the columnCount of 2 passed below, so the label and the list
        // span the full width.
        layout.numColumns = 2;
        parent.setLayout(layout);

        // The severity controls are created first, so they sit above the list. The true flag
        // requires each word to start with an upper-case letter.
        createTwoColumnSeverityEditor(parent);
        GridData gridDataSpan2 = new GridData();
        gridDataSpan2.horizontalSpan = 2;

        //add the words table
        createPrefixesListEditor(parent, 2, "Words that must not appear in service names:", true);

    }

}
