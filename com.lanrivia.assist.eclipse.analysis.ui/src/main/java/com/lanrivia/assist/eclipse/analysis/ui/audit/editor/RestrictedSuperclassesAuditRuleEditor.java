/*
 * Lays out a one-column editor page: the severity controls, then a single-column type list under a
 * prompt about disallowing immediate subclasses, both built by inherited helpers.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RestrictedSuperclassesAuditRuleEditor extends AuditRuleWithTypeListEditor
{
    public void createEditor(Composite parent)
    {
        parent.setLayout(new GridLayout());

        // Create the severity editor
        createMultiColumnSeverityEditor(parent, 1);

        // Create the class list editor
        createTypeListEditor(parent, 1, "Disallow immediate subclasses of the following classes:");
    }

}
