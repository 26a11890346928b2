/*
 * Builds the children of the tree levels that every grouping shares, turning core objects into
 * nodes taken from the presentation the callback supplies. A file yields one overview per match,
 * an overview yields a single snippet, and a match yields its sequences after each is registered
 * with the presentation, which getParent later asks for a sequence's match. Overview and snippet
 * nodes are cached per parent and match, so repeated calls return the same objects. Subclasses add
 * the grouping levels and map a tree selection back to a sequence or match.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SimilarCodePresentationItem;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCTextSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base of the tree content providers of the Similar Code view. It answers the levels every
 * grouping shares: a file lists overviews of its matches, an overview its snippet, a match its
 * sequences. Overview and snippet nodes are made once per parent and match.
 */
public abstract class SimilarCodeBaseContentProvider implements ITreeContentProvider {

	/**
	 * A shared empty result, returned for leaves and on errors.
	 */
	public static final Object[] EMPTY_ARRAY = new Object[0];

	protected ContentProviderCallback presentationProvider;

	/**
	 * Keyed by parent and match together. Nothing in this class removes entries, so cached nodes
	 * live as long as the provider.
	 */
	private TwinHashMap overviews = new TwinHashMap();
	private TwinHashMap snippets = new TwinHashMap();

	public SimilarCodeBaseContentProvider(ContentProviderCallback presentationProvider) {
		this.presentationProvider = presentationProvider;
	}

	public Object[] getChildrenUnsafe(Object parentElement) throws Exception {
		if (parentElement instanceof SimilarCodeResourceInfo) {
			SimilarCodeMatch[] matches = ((SimilarCodeResourceInfo) parentElement).getMatches();
			SCOverviewMatchPresentation[] summaries = new SCOverviewMatchPresentation[matches.length];
			for (int i = 0; i < matches.length; i++) {
				// Each match is mapped to its presentation and then to the overview cached for
				// this file, so the same file and match always give the same overview node.
				summaries[i] = getMatchOverview(parentElement, getResultSetPresentation().getMatchPresentation(matches[i]));
			}
			return summaries;
		}
		if (parentElement instanceof SCOverviewMatchPresentation) {
			SCOverviewMatchPresentation overview = (SCOverviewMatchPresentation) parentElement;
			// An overview always has exactly one child, the snippet for the same parent and match.
			return new Object[] { getMatchSnippet(parentElement, overview.getMatchPresentation()) };
		}
		if (parentElement instanceof SimilarCodeMatch) {
			SimilarCodeMatch match = (SimilarCodeMatch) parentElement;
			CPMinerSequence[] sequences = match.getSequences();
			for (int i = 0; i < sequences.length; i++) {
				// A sequence that is not an SCSequence fails this cast; getChildren then logs the
				// error and returns no children.
				getResultSetPresentation().registerSequence(match, (SCSequence) sequences[i]);
			}
			return sequences;
		}
		return EMPTY_ARRAY;
	}

	/**
	 * Errors are logged and give no children.
	 */
	public Object[] getChildren(Object parentElement) {
		try {
			Object[] children = getChildrenUnsafe(parentElement);
			// A null from an override becomes the empty array, so callers can always read length.
			return children == null ? EMPTY_ARRAY : children;
		} catch (Exception e) {
			SCAnalyzerUIPlugin.log(e);
			return EMPTY_ARRAY;
		}
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * A sequence's parent is its match, a text its sequence, an overview or snippet the node it
	 * was made for; other elements are left to the groupings.
	 */
	public Object getParent(Object element) {
		if (element instanceof SCSequence) {
			return getResultSetPresentation().getMatch((SCSequence) element);
		}
		if (element instanceof SCTextSequencePresentation) {
			return ((SCTextSequencePresentation) element).getSequence();
		}
		if (element instanceof SimilarCodePresentationItem) {
			return ((SimilarCodePresentationItem) element).getParentItem();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// This computes the full child list, so for a file it builds every overview node just to
		// test whether there is one.
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public SimilarCodeResultSet getResultSet() {
		SCResultSetPresentation presentation = getResultSetPresentation();
		// When the callback has no presentation, the answer is null rather than a
		// NullPointerException.
		return presentation == null ? null : presentation.getResultSet();
	}

	public SCResultSetPresentation getResultSetPresentation() {
		return presentationProvider.getResultSetPresentation();
	}

	protected SCOverviewMatchPresentation getMatchOverview(Object parent, SCMatchPresentation match) {
		// The lookup uses both parent and match, so the same match under two files gets two
		// distinct overview nodes.
		SCOverviewMatchPresentation overview = (SCOverviewMatchPresentation) overviews.get(parent, match);
		if (overview == null) {
			overview = new SCOverviewMatchPresentation(parent, match);
			overviews.put(parent, match, overview);
		}
		return overview;
	}

	protected SCSnippetMatchPresentation getMatchSnippet(Object parent, SCMatchPresentation match) {
		SCSnippetMatchPresentation snippet = (SCSnippetMatchPresentation) snippets.get(parent, match);
		if (snippet == null) {
			snippet = new SCSnippetMatchPresentation(parent, match);
			snippets.put(parent, match, snippet);
		}
		return snippet;
	}

	public abstract SCSequence getSequenceFromTreeSelection(Object selection);

	public abstract SimilarCodeMatch getMatchFromTreeSelection(Object selection);
}
