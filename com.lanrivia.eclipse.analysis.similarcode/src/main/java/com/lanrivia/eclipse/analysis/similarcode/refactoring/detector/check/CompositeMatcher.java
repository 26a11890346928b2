/*
 * Combines several matchers with logical AND, and match stops at the first matcher that rejects
 * the pair.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

public class CompositeMatcher implements IContextMatcher {
	IContextMatcher[] matchers;

	public CompositeMatcher(IContextMatcher[] matchers) {
		this.matchers = matchers;
	}

	public boolean match(Context context1, Context context2) {
		for (int i = 0; i < matchers.length; i++) {
			if (!matchers[i].match(context1, context2)) {
				return false;
			}
		}
		// An empty matcher array matches every pair.
		return true; 
	}
}
