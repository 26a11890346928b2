/*
 * Lays out a settings panel with the severity control on top and, under it, a one-column type list
 * labelled as the subclasses whose creation is allowed.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.performance;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithTypeListEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DoNotCreateFinalizableObjectsAuditRuleEditor extends AuditRuleWithTypeListEditor {

	// **********
	// Create editor
	// **********

	public void createEditor(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		
		createOneColumnSeverityEditor(parent);
		
		// Filling, applying and restoring the list are left to AuditRuleWithTypeListEditor.
		createTypeListEditor(parent, 1, "Allow creation of subclasses of:");
	}
}
