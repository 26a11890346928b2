/*
 * Implementations append whatever refactoring possibility they find for the given sequences to the
 * supplied list.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.util.List;

public interface IRefactoringCaseDetector {
	public void detect(List possibilities, SCSequence[] sequences);
}
