/*
 * A single yes-or-no test that detectors use to filter candidate contexts.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

public interface IContextChecker {
	public boolean checkContext(Context context);
}
