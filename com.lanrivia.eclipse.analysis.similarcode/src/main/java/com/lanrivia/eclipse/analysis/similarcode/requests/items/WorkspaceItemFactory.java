/*
 * Shared factory for WorkspaceItem. It accepts objects that yield an IWorkspaceRoot and, for any
 * stored name, rebuilds an item for the current workspace root.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.util.EnglishNumericFormatterWithSpecialSingularName;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class WorkspaceItemFactory extends AnalysisItemFactory {

	public static final WorkspaceItemFactory INSTANCE = new WorkspaceItemFactory();

	/**
	 * The singular name is the same phrase that WorkspaceItem.getUserFriendlyDescription returns,
	 * and "workspaces" is the plural.
	 */
	private static final NumericFormatter DESCRIPTION_FORMATTER = new EnglishNumericFormatterWithSpecialSingularName(
			"the entire workspace", "workspaces");

	public NumericFormatter getDescriptionFormatter() {
		return DESCRIPTION_FORMATTER;
	}

	public AnalysisItem createItem(Object object) {
		Object casted;
		if ((casted = getCastedOrAdapted(object, IWorkspaceRoot.class)) != null)
			return new WorkspaceItem((IWorkspaceRoot) casted);
		else
			return null;
	}

	/**
	 * The name is ignored, so any stored string, including the one from WorkspaceItem.getItemName,
	 * maps to the root of ResourcesPlugin's current workspace.
	 */
	public AnalysisItem createItemByName(String itemName) {
		return new WorkspaceItem(ResourcesPlugin.getWorkspace().getRoot());
	}

	public String getTypeName() {
		return "workspace"; //$NON-NLS-1$
	}

}
