/*
 * Supplies the children of a tree that groups similar-code results by match. The result set at the
 * root yields one overview node per match. A snippet node yields its match's children, and a
 * sequence yields a single text presentation. Any other element goes to the base content provider.
 * The two selection helpers map the selected tree node back to the sequence or match it stands
 * for, and sequences are resolved through getParent. The presentation data comes from
 * presentationProvider's result-set presentation, which must be available whenever children are
 * requested.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCTextSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewPreferences;

import org.eclipse.jface.viewers.Viewer;

public class MatchGroupingContentProvider extends SimilarCodeBaseContentProvider
{
	//
	// Construction.
	//
	
	
	public MatchGroupingContentProvider (ContentProviderCallback presentationProvider)
	{
		super (presentationProvider);
	}
	

	//
	// UnsafeTreeContentProvider protocol.
	//

	public Object [] getChildrenUnsafe (Object parentElement) throws Exception
	{
		if (parentElement instanceof SimilarCodeResultSet)
		{
			SimilarCodeResultSet resultSet = (SimilarCodeResultSet) parentElement;
			
			SimilarCodeMatch [] matches = resultSet.getMatches ();
			// The array is sized to the match count, so an empty result set gives an empty array
			// rather than null, and the node order follows the order of getMatches.
			SCOverviewMatchPresentation [] summaries = new SCOverviewMatchPresentation [matches.length];
			for (int i = 0 ; i < matches.length ; i++)
			{
				SimilarCodeMatch match = matches [i];
				// Each match is turned into its presentation first because getMatchOverview takes
				// the presentation, not the raw match, together with the parent element.
				SCMatchPresentation matchPresentation = presentationProvider.getResultSetPresentation().getMatchPresentation (match);
				summaries [i] = getMatchOverview (parentElement, matchPresentation);
			}
			
			return summaries;
		}

		if (parentElement instanceof SCSnippetMatchPresentation)
		{
			SCSnippetMatchPresentation presentation = (SCSnippetMatchPresentation) parentElement;
			SimilarCodeMatch match = presentation.getMatchPresentation ().getMatch ();
			// A snippet node is given exactly the children its underlying match would get, by
			// passing that match back through getChildren.
			return getChildren (match);
		}

		if (parentElement instanceof SCSequence)
		{
			SCSequence sequence = (SCSequence) parentElement;
			// Each sequence gets exactly one child, built with the current result-set
			// presentation.
			return new Object [] { new SCTextSequencePresentation (sequence, presentationProvider.getResultSetPresentation ()) };
		}

		return super.getChildrenUnsafe (parentElement);
	}


	public boolean hasChildren (Object element)
	{
		// Matches, snippets and sequences report children without computing them, so the viewer
		// shows an expander before getChildrenUnsafe runs.
		if (element instanceof SimilarCodeMatch ||
			element instanceof SCSnippetMatchPresentation ||
			element instanceof SCSequence)
			return true;

		// Overview nodes are expandable only while snippets are shown, and the preference is read
		// on every call rather than kept here.
		if (element instanceof SCOverviewMatchPresentation &&
			SimilarCodeViewPreferences.isShowingSnippets ())
			return true;

		return false;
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
		// Returns null for any node that is neither a sequence nor a sequence's text presentation.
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
		
		// For sequence nodes the result of getParent is cast to a match, so this relies on a
		// sequence's parent being a SimilarCodeMatch; any other parent type makes the cast throw
		// ClassCastException.
		SCSequence sequence = getSequenceFromTreeSelection (selection);
		if (sequence != null)
			return (SimilarCodeMatch) getParent (sequence);

		return null;
	}
}
