/*
 * Wraps one workspace folder as an analysis item, shown by the folder's own name. The folder
 * resource itself, not a list of its files, is passed to FileListBuilder.addResource.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileListBuilder;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class FolderItem extends AnalysisItem {

	private final IFolder folder;

	public FolderItem(IFolder folder) {
		this.folder = folder;
	}

	public String getUserFriendlyDescription() {
		return folder.getName();
	}

	public void addFilesToBuilder(FileListBuilder builder) throws CoreException {
		builder.addResource(folder);
	}

	public AnalysisItemFactory getFactory() {
		return FolderItemFactory.INSTANCE;
	}

	/**
	 * Gives the string that FolderItemFactory.createItemByName turns back into a resource and
	 * casts to IFolder.
	 */
	public String getItemName() {
		return ExternalizingUtils.resourceToString(folder);
	}

}
