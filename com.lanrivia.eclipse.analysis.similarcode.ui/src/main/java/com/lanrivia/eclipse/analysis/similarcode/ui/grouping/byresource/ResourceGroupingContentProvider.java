/*
 * Supplies a tree viewer with one result set arranged as project, package, file, match overview,
 * and one snippet under each overview. getChildrenUnsafe walks down through the result set's
 * project grouping. getParent walks back up, asking the base class first and then falling back to
 * the same grouping. The two selection helpers map a selected node back to its sequence or match.
 * Both navigation methods read the current result set through getResultSet() and return null while
 * there is none.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCTextSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.Viewer;

public class ResourceGroupingContentProvider extends SimilarCodeBaseContentProvider {

	public ResourceGroupingContentProvider(ContentProviderCallback presentationProvider) {
		super(presentationProvider);

	}

	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#getChildrenUnsafe(java.lang.Object)
	 */
	public Object[] getChildrenUnsafe(Object parentElement) throws Exception {
		SimilarCodeResultSet resultSet = getResultSet();
		// With no result set the answer is null, not EMPTY_ARRAY, so callers of this unsafe
		// variant must handle null.
		if (resultSet == null) return null;

		// At the root, the projects come from getResultSet(), not from the element passed in.
		if (parentElement instanceof SimilarCodeResultSet) {
			return resultSet.getProjectGrouping().getProjectsWithMatches();
			
		} else if (parentElement instanceof IProject) {
			IProject project = (IProject)parentElement;
			return resultSet.getProjectGrouping().getPackagesWithMatches(project);
		
		} else if (parentElement instanceof IPackageFragment) {
			IPackageFragment fragment = (IPackageFragment)parentElement;
			return resultSet.getProjectGrouping().getFilesWithMatches(fragment);
			
		} else if (parentElement instanceof SimilarCodeResourceInfo) {
			SimilarCodeResourceInfo presentation = (SimilarCodeResourceInfo)parentElement;
			SimilarCodeMatch matches[] = presentation.getMatches();
			// One overview per match, in the order getMatches() returns them; a file with no
			// matches gives an empty array.
			SCOverviewMatchPresentation summaries[] = new SCOverviewMatchPresentation[matches.length];
			for (int i = 0; i < matches.length; i++) {
				// Each match is first turned into its shared presentation, then wrapped in an
				// overview tied to this file node.
				SCMatchPresentation match = getResultSetPresentation().getMatchPresentation(matches[i]);
				summaries[i] = getMatchOverview(parentElement, match);
			}
			return summaries; 

		} else if (parentElement instanceof SCOverviewMatchPresentation) {
			SCOverviewMatchPresentation mp = (SCOverviewMatchPresentation)parentElement;
			// An overview always has exactly one child: the snippet built from the same match
			// presentation.
			return new Object[] { getMatchSnippet(parentElement, mp.getMatchPresentation()) };

		}
		// Every other type, snippets included, is a leaf here.
		return EMPTY_ARRAY;
	}
	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// The answer depends on the element's type alone; no children are computed and the result
		// set is not consulted.
		if (! ((element instanceof SimilarCodeMatch) || (element instanceof SCSequence) || 
			(element instanceof SCOverviewMatchPresentation) || (element instanceof IProject) ||
			(element instanceof IPackageFragment) || (element instanceof SimilarCodeResourceInfo)) )
			return false;
		return true;
	}

	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		SimilarCodeResultSet resultSet = getResultSet();
		if (resultSet == null) return null;
		
		// The base class gets the first chance; only elements it cannot place fall through to the
		// grouping lookups below.
		Object parent = super.getParent(element);
		if (parent != null) return parent;
		
		if (element instanceof SimilarCodeResourceInfo) {
			SimilarCodeResourceInfo info = (SimilarCodeResourceInfo)element;
			// File to package, package to project, project to the result set root, which mirrors
			// the levels built in getChildrenUnsafe.
			return resultSet.getProjectGrouping().getPackageFragment(info);
			
		} else if (element instanceof IPackageFragment) {
			IPackageFragment fragment = (IPackageFragment)element;
			return resultSet.getProjectGrouping().getProject(fragment);
			
		} else if (element instanceof IProject) {
			return resultSet;
		}
		// Overviews and snippets that the base class could not resolve end here with null.
		return null;
	}
	
	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#dispose()
	 */

	public void dispose() {
	}

	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	/*
	 	* @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#getSequenceFromTreeSelection(java.lang.Object)
	 	*/
	public SCSequence getSequenceFromTreeSelection(Object selection) {
		// Accepts a bare sequence or unwraps one from a text sequence presentation; any other
		// selection gives null.
		if (selection instanceof SCSequence)
			return (SCSequence)selection;
		
		if (selection instanceof SCTextSequencePresentation)
			return ((SCTextSequencePresentation)selection).getSequence();
			
		return null;
	}
	
	/*
	 	* @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider#getMatchFromTreeSelection(java.lang.Object)
	 	*/
	public SimilarCodeMatch getMatchFromTreeSelection(Object selection) {
		if (selection instanceof SimilarCodeMatch)
			return (SimilarCodeMatch)selection;

		if (selection instanceof SCOverviewMatchPresentation)
			return ((SCOverviewMatchPresentation)selection).getMatchPresentation().getMatch();
			
		if (selection instanceof SCSnippetMatchPresentation)
			return ((SCSnippetMatchPresentation)selection).getMatchPresentation().getMatch();

		// Last resort: no branch above handles SCSequence, so for a sequence getParent can only
		// answer through the base class, and the cast requires that answer to be a
		// SimilarCodeMatch.
		SCSequence sequence = getSequenceFromTreeSelection(selection);
		if (sequence != null)
			return (SimilarCodeMatch)getParent(sequence);
			
		return null;
	}
}
