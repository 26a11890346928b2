/*
 * Callback that receives each compilation unit together with its parsed AST node.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;

public interface ICompilationUtitIteration
{
	public void run (ICompilationUnit unit, CompilationUnit cu);
}
