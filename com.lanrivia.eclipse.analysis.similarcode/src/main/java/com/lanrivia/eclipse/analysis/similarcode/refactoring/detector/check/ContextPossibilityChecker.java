package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

/**
 * Convenient base class for checkers that operate over context.
 */
public abstract class ContextPossibilityChecker implements IPossibilityChecker {
	/**
	 * After the no-argument constructor this stays null until setContext is called. Subclasses
	 * reading it earlier see null.
	 */
	protected Context context;

	/**
	 * Context is lazily initialized
	 */
	public ContextPossibilityChecker() {
	}

	/**
	 * Creates instance and sets up the context
	 */
	public ContextPossibilityChecker(Context context) {
		this.context = context;
	}

	/**
	 * Sets a context for this checker.
	 * 
	 * @see IPossibilityChecker#setContext(Context)
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public abstract CheckResult check();
}
