package com.lanrivia.assist.eclipse.analysis.ui.audit.series.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class AuditSeriesEditorContributor extends MultiPageEditorActionBarContributor
{
	/**
	 * No actions are contributed, so switching pages needs no handler rewiring.
	 */
	public void setActivePage(IEditorPart targetEditor)
	{
		// If we have an action that registers with a global action handler
		// here is where we would associate the action with the target editor.
	}
}
