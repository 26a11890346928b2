/*
 * Builds a three-level tree: the result set, then the packages that have matches, then the files
 * with matches in each package. Below the files, the base provider supplies the children.
 * getChildrenUnsafe and getParent both read the loaded result set through getResultSet, and they
 * return an empty array or null while none is loaded. getParent walks the child path in reverse:
 * the base provider is asked first, then a file maps to its package, and a package maps to the
 * result set. The selection helpers resolve matches and sequences the same way as in the by-match
 * grouping.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCTextSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewPreferences;

import org.eclipse.jface.viewers.Viewer;

public class PackageGroupingContentProvider extends SimilarCodeBaseContentProvider
{
	//
	// Construction.
	//
	
	
	public PackageGroupingContentProvider (ContentProviderCallback presentationProvider)
	{
		super (presentationProvider);
	}
	

	//
	// UnsafeTreeContentProvider protocol.
	//

	public Object [] getChildrenUnsafe (Object parentElement) throws Exception
	{
		// The loaded result set, not parentElement, is the source of the grouping, so with nothing
		// loaded every node has no children, the root included.
		SimilarCodeResultSet resultSet = getResultSet ();
		if (resultSet == null)
			return EMPTY_ARRAY;
			
		if (parentElement instanceof SimilarCodeResultSet)
			return resultSet.getPackageGrouping ().getPackagesWithMatches ();
			
		if (parentElement instanceof PackageInfo)
		{
			PackageInfo packageInfo = (PackageInfo) parentElement;
			return resultSet.getPackageGrouping ().getFilesWithMatches (packageInfo);
		}

		return super.getChildrenUnsafe (parentElement);
	}


	public boolean hasChildren (Object element)
	{
		if (element instanceof SimilarCodeMatch ||
			element instanceof SCSequence)
			return true;

		if (element instanceof SCOverviewMatchPresentation &&
			SimilarCodeViewPreferences.isShowingSnippets ())
			return true;
		
		// Packages and files always report children, without asking the grouping.
		if (element instanceof PackageInfo ||
			element instanceof SimilarCodeResourceInfo)
			return true;

		return false;
	}

	
	public Object getParent (Object element)
	{
		SimilarCodeResultSet resultSet = getResultSet ();
		if (resultSet == null)
			return null;

		// The base provider is asked first, so parents of matches and sequences keep the base
		// rules, and the grouping rules below apply only when it returns null.
		Object parent = super.getParent (element);
		if (parent != null)
			return parent;
		
		if (element instanceof SimilarCodeResourceInfo)
		{
			SimilarCodeResourceInfo info = (SimilarCodeResourceInfo) element;
			// A file's parent is the package that the grouping assigns to it, the reverse of
			// getFilesWithMatches.
			return resultSet.getPackageGrouping ().getPackage (info);
		}
		
		if (element instanceof PackageInfo)
		{
			// A package's parent is the loaded result set, which matches the root's children being
			// the packages.
			return resultSet;
		}

		return null;
	}



	//
	// IContentProvider protocol.
	//

	public void dispose ()
	{	
	}


	public void inputChanged (Viewer viewer, Object oldInput, Object newInput)
	{
	}
	

	//
	// Utilities.
	//

	public SCSequence getSequenceFromTreeSelection (Object selection)
	{
		if (selection instanceof SCSequence)
			return (SCSequence) selection;
		
		if (selection instanceof SCTextSequencePresentation)
			return ((SCTextSequencePresentation) selection).getSequence ();
		
		return null;
	}
	
	
	public SimilarCodeMatch getMatchFromTreeSelection (Object selection)
	{
		if (selection instanceof SimilarCodeMatch)
			return (SimilarCodeMatch) selection;
		
		if (selection instanceof SCOverviewMatchPresentation)
			return ((SCOverviewMatchPresentation) selection).getMatchPresentation ().getMatch ();
		
		if (selection instanceof SCSnippetMatchPresentation)
			return ((SCSnippetMatchPresentation) selection).getMatchPresentation ().getMatch ();
		
		// When no result set is loaded, getParent returns null, so a selected sequence yields a
		// null match. Otherwise the cast requires the sequence's parent to be a SimilarCodeMatch.
		SCSequence sequence = getSequenceFromTreeSelection (selection);
		if (sequence != null)
			return (SimilarCodeMatch) getParent (sequence);

		return null;
	}
	

}
