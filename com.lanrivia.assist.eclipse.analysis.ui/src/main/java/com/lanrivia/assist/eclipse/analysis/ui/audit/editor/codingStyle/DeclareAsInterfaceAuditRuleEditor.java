package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithTypeListEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor that can edit the various options for the <code>DeclareAsInterfaceAuditRule</code>.
 */
public class DeclareAsInterfaceAuditRuleEditor extends AuditRuleWithTypeListEditor
{
	/**
	 * Create the editing controls for this editor.
	 *
	 * @param parent  The parent for the controls of this editor.
	 */
	public void createEditor(Composite parent)
	{
		// create a layout for the parent.
		parent.setLayout(new GridLayout());

		// create a severity editor for this audit rule.
		createOneColumnSeverityEditor(parent);

		// Passes 1, the column count of the default GridLayout set above.
		createTypeListEditor(parent, 1, "Interfaces to be declared:");
	}

	/**
	 * Return the search type that is used when choosing member types.
	 *
	 * @return  The search type that is used when choosing member types.
	 */
	protected int getSearchType()
	{
		// A constant, so the type chooser never varies with the rule's settings.
		return 4;
	}
}
