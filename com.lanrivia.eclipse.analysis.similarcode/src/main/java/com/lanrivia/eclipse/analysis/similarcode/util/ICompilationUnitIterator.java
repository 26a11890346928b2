/*
 * Visits a set of compilation units and passes each one to an iteration callback.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

public interface ICompilationUnitIterator
{
	public void iterate(ICompilationUtitIteration iteration);
}
