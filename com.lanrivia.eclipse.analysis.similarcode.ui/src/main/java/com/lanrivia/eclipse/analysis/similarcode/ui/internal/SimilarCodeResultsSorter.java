/*
 * Orders match overviews by minimal line count, largest first, and leaves every other pair of
 * elements to ViewerSorter's default comparison.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.internal;

import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class SimilarCodeResultsSorter extends ViewerSorter {

	public SimilarCodeResultsSorter() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof SCOverviewMatchPresentation && 
			e2 instanceof SCOverviewMatchPresentation)
			return compareMatches((SCOverviewMatchPresentation)e1, (SCOverviewMatchPresentation)e2);
			
		return super.compare(viewer, e1, e2);
	}
	
	private int compareMatches(SCOverviewMatchPresentation p1, SCOverviewMatchPresentation p2) {
		return compareMatches(
			p1.getMatchPresentation(), 
			p2.getMatchPresentation());
	}

	private int compareMatches(SCMatchPresentation p1, SCMatchPresentation p2) {
		// negative line counts sort first, then larger line counts before smaller ones
		int a = p1.getMinimalLineCount();
		int b = p2.getMinimalLineCount();
		// Two negative counts compare equal, and a negative count sorts before any count of zero
		// or more.
		if (a < 0 && b < 0) return 0;
		if (a < 0) return -1;
		if (b < 0) return 1;
		
		// Descending order: a=10 and b=4 give 4-10=-6, so the 10-line match comes first.
		return (b - a);
	}
	
}
