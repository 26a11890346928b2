package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.RawSimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.VisibleCountsProviderCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a default implementation of a grouping provider that handles the
 * counting of visible items in the tree.
 */
public abstract class AbstractVisibleCountsProvider implements VisibleCountsProvider {
	
	// Simple cache
	private Map/*<Object,SimilarCodeCounts>*/ countsCache = new HashMap();
	
	/**
	 * The provider used to test visibility of a node in the tree.
	 */
	protected final VisibleCountsProviderCallback presentationProvider;
	
	
	/**
	 * Create a new abstract provider.
	 * @param presentationProvider the presentation provider
	 */
	public AbstractVisibleCountsProvider(VisibleCountsProviderCallback presentationProvider) {
		this.presentationProvider = presentationProvider;
	}
	
	
	/**
	 * Lookup relies on the equals and hashCode of the keys.
	 */
	private SimilarCodeCounts getCachedCounts(Object object) {
		return (SimilarCodeCounts) countsCache.get(object);
	}
	
	private void putCachedCounts(Object object,SimilarCodeCounts counts) {
		countsCache.put(object, counts);
	}
	
	/**
	 * Null results are not cached, so an object without counts is recalculated on every call.
	 * Cached entries are only dropped by resetCaches, so stale counts are returned until it is
	 * called after visibility changes.
	 */
	public SimilarCodeCounts getCounts(Object object) {
		SimilarCodeCounts counts = getCachedCounts(object);
		
		if (counts != null) {
			return counts;
		}
		else {
			counts = calculateCounts(object);
			if (counts != null) {
				putCachedCounts(object,counts);
			}
			return counts;
		}
	}
	
	/**
	 * Abstract method to override of calculating the counts for a given object.
	 * @param object the object being inspected
	 * @return the counts for the object
	 */
	abstract protected SimilarCodeCounts calculateCounts(Object object);

	public void resetCaches() {
		countsCache.clear();
	}
	
	
	/**
	 * Count the visible matches in a resource.
	 * 
	 * @param resource the resource to inspect
	 * @return the visible match count
	 */
	protected SimilarCodeCounts countVisibleMatches(SimilarCodeResourceInfo resource) {
		// Only matches that the presentation provider selects are counted. The second count is
		// always 0.
		int result = 0;
		
		SimilarCodeMatch[] matches = resource.getMatches();
		for (int i = 0; i < matches.length; i++) {
			SimilarCodeMatch match = matches[i];
			SCMatchPresentation mp = presentationProvider.getResultSetPresentation().getMatchPresentation(match);
			if (presentationProvider.select(mp)) {
				result++;
			}
		}
		
		// For example, 5 matches with 3 selected give counts of (3, 0).
		return new RawSimilarCodeCounts(result,0);
	}
	
	/**
	 * Count the visible matches in a set of resources.
	 * 
	 * @param resources the resources to inspect
	 * @return the visible match count
	 */
	protected SimilarCodeCounts countVisibleMatches(SimilarCodeResourceInfo[] resources) {
		// A resource the provider does not select contributes nothing, even if some of its matches
		// would be selected.
		int result = 0;
		
		for (int i = 0; i < resources.length; i++) {
			SimilarCodeResourceInfo r = resources[i];
			if (presentationProvider.select(r)) {
				result += countVisibleMatches(r).getMatchCount();
			}
		}
		return new RawSimilarCodeCounts(result,0);
	}

}
