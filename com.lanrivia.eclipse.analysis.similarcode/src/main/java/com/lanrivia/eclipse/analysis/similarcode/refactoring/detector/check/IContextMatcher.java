package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

/**
 * Decides whether two contexts can be treated alike for one criterion. Use CompositeMatcher to
 * require several criteria at once.
 */
public interface IContextMatcher {
	/**
	 * Tells if two contexts can be collaped with respect to test
	 * being performed
	 * 
	 * @param context1
	 *            first context
	 * @param context2
	 *            second context
	 */
	public boolean match(Context context1, Context context2);
}
