package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * The {@code CompilationUnitUtilities} class contains utility methods that
 * may operate on or with {@link org.eclipse.jdt.core.dom.CompilationUnit}s.
 */
public class CompilationUnitUtilities
{
	/**
	 * Privatized constructor. Instances of {@code CompilationUnitUtilities}
	 * are not permitted.
	 */
	private CompilationUnitUtilities()
	{
	}
	
	/**
	 * Collects and returns the number of errors made in the given 
	 * {@code CompilationUnit}, <code>cu</code>. Problems that are only warnings 
	 * are not counted.
	 *
	 * @param cu  an instance of {@code CompilationUnit}
	 *
	 * @return number of errors in <code>cu</code>
	 */	
	public static int getErrorCount(CompilationUnit cu)
	{
		// Only problems whose isError() is true are counted, so warnings are left out. No problems
		// gives 0.
		IProblem[] problems = cu.getProblems();
		int errorCount = 0;
		for (int i = 0; i < problems.length; i++)
			if (problems[i].isError())
				errorCount++;
		return errorCount;
	}
}
