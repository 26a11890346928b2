/*
 * Represents the whole workspace as one analysis item. It passes the workspace root to
 * FileListBuilder.addResource and shows a fixed phrase instead of a resource name.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileListBuilder;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class WorkspaceItem extends AnalysisItem {

	private final IWorkspaceRoot workspaceRoot;

	public WorkspaceItem(IWorkspaceRoot workspaceRoot) {
		this.workspaceRoot = workspaceRoot;
	}

	/**
	 * Convenience constructor that binds the item to the root of the workspace returned by
	 * ResourcesPlugin.
	 */
	public WorkspaceItem() {
		this(ResourcesPlugin.getWorkspace().getRoot());
	}

	public String getUserFriendlyDescription() {
		return "the entire workspace";
	}

	public void addFilesToBuilder(FileListBuilder builder) throws CoreException {
		builder.addResource(workspaceRoot);
	}

	public AnalysisItemFactory getFactory() {
		return WorkspaceItemFactory.INSTANCE;
	}

	/**
	 * No name is stored for the workspace. WorkspaceItemFactory.createItemByName ignores its
	 * argument and returns an item for the current workspace root.
	 */
	public String getItemName() {
		return ""; //$NON-NLS-1$
	}

}
