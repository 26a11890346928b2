package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;

/**
 * Supplies the matched region shown on each side (0 left, 1 right) of the compare viewer.
 */
public interface SideBySideProvider {
	IMatchedRegion getMatchingRegion(int index);
}
