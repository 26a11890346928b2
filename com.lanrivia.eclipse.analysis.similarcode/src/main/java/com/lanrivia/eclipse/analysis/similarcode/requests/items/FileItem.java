/*
 * Wraps one workspace file as an analysis item. The user sees the file's bare name, and the file
 * itself is passed to a FileListBuilder when files are gathered for analysis.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileListBuilder;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class FileItem extends AnalysisItem {

	private final IFile file;

	public FileItem(IFile file) {
		this.file = file;
	}

	public String getUserFriendlyDescription() {
		return file.getName();
	}

	public void addFilesToBuilder(FileListBuilder builder) throws CoreException {
		builder.addResource(file);
	}

	public AnalysisItemFactory getFactory() {
		return FileItemFactory.INSTANCE;
	}

	/**
	 * Gives the string form of the file for storage. FileItemFactory.createItemByName reads this
	 * string back and casts the resolved resource to IFile.
	 */
	public String getItemName() {
		return ExternalizingUtils.resourceToString(file);
	}
}
