/*
 * Wraps a Java package fragment as an analysis item, shown by its element name. Its files are
 * reached through the resource that corresponds to the package, both when gathering files and when
 * building its stored name.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileListBuilder;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

public class PackageFragmentItem extends AnalysisItem {

	private final IPackageFragment packageFragment;

	public PackageFragmentItem(IPackageFragment packageFragment) {
		this.packageFragment = packageFragment;
	}

	public String getUserFriendlyDescription() {
		return packageFragment.getElementName();
	}

	/**
	 * getCorrespondingResource can throw JavaModelException, which is a CoreException. This method
	 * lets that exception propagate to its caller.
	 */
	public void addFilesToBuilder(FileListBuilder builder) throws CoreException {
		builder.addResource(packageFragment.getCorrespondingResource());
	}

	public AnalysisItemFactory getFactory() {
		return PackageFragmentItemFactory.INSTANCE;
	}

	/**
	 * Stores the package by its corresponding resource. If looking up that resource fails with a
	 * JavaModelException, the item has no name and null is returned.
	 */
	public String getItemName() {
		try {
			return ExternalizingUtils.resourceToString(packageFragment
					.getCorrespondingResource());
		} catch (JavaModelException e) {
			return null;
		}
	}

}
