package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithTypeListEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor that can edit the various options for the <code>IllegalMainMethodAuditRule</code>.
 */
public class IllegalMainMethodAuditRuleEditor extends AuditRuleWithTypeListEditor
{
	/**
	 * Create the editing controls for this editor.
	 *
	 * @param parent  The parent for the controls of this editor.
	 */
	public void createEditor(Composite parent)
	{
		// The default single-column layout stacks the severity editor above the type list.
		parent.setLayout(new GridLayout());

		// create a severity editor for this audit rule.
		createOneColumnSeverityEditor(parent);

		// Passes 1 column to match that layout; the listed classes are the ones allowed to
		// implement main.
		createTypeListEditor(parent, 1, "Allow main to be implemented in the following classes:");
	}
}
