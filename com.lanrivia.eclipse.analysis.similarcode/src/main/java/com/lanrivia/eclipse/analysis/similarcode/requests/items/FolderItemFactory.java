/*
 * Shared factory for FolderItem. It creates an item when an object yields an IFolder, rebuilds one
 * from a stored name, and supplies the "folder"/"folders" wording for counts.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;
import com.lanrivia.util.EnglishNumericFormatter;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.core.resources.IFolder;

public class FolderItemFactory extends AnalysisItemFactory {

	public static final FolderItemFactory INSTANCE = new FolderItemFactory();

	private static final EnglishNumericFormatter DESCRIPTION_FORMATTER = new EnglishNumericFormatter("folder", "folders");

	public NumericFormatter getDescriptionFormatter() {
		return DESCRIPTION_FORMATTER;
	}

	/**
	 * Returns null for any object that yields no IFolder. Compilation units are not unwrapped
	 * here, unlike in FileItemFactory.createItem.
	 */
	public AnalysisItem createItem(Object object) {
		Object casted;
		if ((casted = getCastedOrAdapted(object, IFolder.class)) != null)
			return new FolderItem((IFolder) casted);
		else
			return null;
	}

	/**
	 * The name must denote a folder, as produced by FolderItem.getItemName, because the resolved
	 * resource is cast to IFolder.
	 */
	public AnalysisItem createItemByName(String itemName) {
		return new FolderItem((IFolder) ExternalizingUtils.stringToResource(itemName));
	}

	public String getTypeName() {
		return "folder";
	}

}
