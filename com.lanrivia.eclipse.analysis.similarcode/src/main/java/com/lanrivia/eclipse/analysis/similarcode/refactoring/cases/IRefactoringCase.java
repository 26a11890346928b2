/*
 * One refactoring case: it applies a detected possibility using the chosen variant and returns the
 * resulting changes.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;

import java.util.Collection;

public interface IRefactoringCase
{
	Collection refactor( Possibility possibility, Variant variant );
}
