/*
 * Shared factory for PackageFragmentItem. It wraps any object that yields an IPackageFragment and
 * supplies the "package"/"packages" wording for counts. Unlike the file, folder and project
 * factories, its createItemByName builds nothing from a stored name and returns null.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.util.EnglishNumericFormatter;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.jdt.core.IPackageFragment;

public class PackageFragmentItemFactory extends AnalysisItemFactory {

	public static final PackageFragmentItemFactory INSTANCE = new PackageFragmentItemFactory();

	private static final EnglishNumericFormatter DESCRIPTION_FORMATTER = new EnglishNumericFormatter(
			"package", "packages");

	public NumericFormatter getDescriptionFormatter() {
		return DESCRIPTION_FORMATTER;
	}

	/**
	 * Returns null when the object yields no IPackageFragment.
	 */
	public AnalysisItem createItem(Object object) {
		Object casted;
		if ((casted = getCastedOrAdapted(object, IPackageFragment.class)) != null)
			return new PackageFragmentItem((IPackageFragment) casted);
		else
			return null;
	}

	public AnalysisItem createItemByName(String itemName) {
		return null;
	}

	public String getTypeName() {
		return "package";
	}

}
