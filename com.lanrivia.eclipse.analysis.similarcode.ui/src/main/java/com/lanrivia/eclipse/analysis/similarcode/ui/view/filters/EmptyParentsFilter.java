/*
 * Viewer filter that hides tree elements whose visible match count is not positive. The counts
 * come from a VisibleCountsProvider that is fetched again on every select call.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.VisibleCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.VisibleCountsProviderProvider;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EmptyParentsFilter extends ViewerFilter {
	
	private final VisibleCountsProviderProvider visibleCountsProviderProvider;

	public EmptyParentsFilter(VisibleCountsProviderProvider visibleCountsProviderProvider) {
		this.visibleCountsProviderProvider = visibleCountsProviderProvider;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
	    VisibleCountsProvider vcp = visibleCountsProviderProvider.getVisibleCountsProvider();
	    // When no provider or no counts are available, the element is kept rather than hidden.
	    if (vcp==null) {
	        return true;
	    }
	    SimilarCodeCounts counts = vcp.getCounts(element);
	    if (counts==null) {
	        return true;
	    }
		// hide elements that have no visible matches
		if (counts.getMatchCount()>0) {
			return true;
		}
		// A count of 0, or any negative value, reaches here and hides the element.
		return false;
	}

}
