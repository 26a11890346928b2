/*
 * Computes visible-match counts for the by-package tree. A file is counted directly, and a package
 * is counted over the files with matches that the grouping lists for it. Both go through the
 * inherited countVisibleMatches, and any other object yields null.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.AbstractVisibleCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.VisibleCountsProviderCallback;

public class PackageGroupingCountsProvider extends AbstractVisibleCountsProvider
{
	public PackageGroupingCountsProvider (VisibleCountsProviderCallback presentationProvider)
	{
		super (presentationProvider);
	}
	
	
	protected SimilarCodeCounts calculateCounts (Object object)
	{
		if (object instanceof SimilarCodeResourceInfo)
			return countVisibleMatches ((SimilarCodeResourceInfo) object);

		if (object instanceof PackageInfo)
			return countVisibleMatches ((PackageInfo) object);
		
		return null;
	}


	private SimilarCodeResultSet getResultSet ()
	{
		// The result set is fetched again through presentationProvider on each call, so the counts
		// follow whichever result set is loaded.
		return presentationProvider.getResultSetPresentation ().getResultSet ();
	}

	
	private SimilarCodeCounts countVisibleMatches (PackageInfo packageInfo)
	{
		SimilarCodeResourceInfo [] resources =
			getResultSet ().getPackageGrouping ().getFilesWithMatches (packageInfo);
			
		// Hands the package's files to the inherited array overload, so a package's count is built
		// from the same file list the tree shows under it.
		return countVisibleMatches (resources);
	}
	

}
