package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

/**
 * Checks whether a refactoring is possible for a given context.
 */
public interface IPossibilityChecker {
	/**
	 * Checks the refactoring possiblity for the context set on this checker.
	 * 
	 * @return the result of the check
	 */
	public CheckResult check();

	/**
	 * Sets a context for the checker. The context will be used to perform
	 * checks by {@link #check}. Clients should call set context right after
	 * creation before starting making any checks.
	 * 
	 * @param context
	 *            context that is going to be used on chechs
	 */
	public void setContext(Context context);
}
