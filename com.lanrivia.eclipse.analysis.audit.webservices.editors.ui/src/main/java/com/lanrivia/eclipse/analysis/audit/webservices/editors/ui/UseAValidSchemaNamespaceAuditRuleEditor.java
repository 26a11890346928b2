package com.lanrivia.eclipse.analysis.audit.webservices.editors.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to edit the use of a valid schema namespace audit rule options.
 *
 */
public class UseAValidSchemaNamespaceAuditRuleEditor extends AuditRuleWithStringListEditor {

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

        // The severity controls are created first, so they sit above the list. Prefixes accept any
        // non-empty text that contains no space.
        createTwoColumnSeverityEditor(parent);
        GridData gridDataSpan2 = new GridData();
        gridDataSpan2.horizontalSpan = 2;

        //add the preffixes editor
        createPrefixesListEditor(parent, 2, "Prefixes for schema namespace validation:");

    }

}
