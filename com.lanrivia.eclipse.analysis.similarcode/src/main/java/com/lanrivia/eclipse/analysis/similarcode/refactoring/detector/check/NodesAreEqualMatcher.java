/*
 * Matches two contexts when an AstComparator reports their nodes as equal. A new comparator is
 * built on each call, so no state carries over between matches.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstComparator;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Implements <code>IContextMatcher</code> to compare the nodes of two
 * contexts using an {@link AstComparator}.
 * 
 * @see IContextMatcher
 * @see AstComparator
 */
public class NodesAreEqualMatcher implements IContextMatcher {

	public boolean match(Context context1, Context context2) {
		AstComparator comparator = new AstComparator();
		ASTNode[] nodes1 = context1.getNodes();
		ASTNode[] nodes2 = context2.getNodes();
		ICompilationUnit compilationUnit1 = context1.getCompilationUnit();
		ICompilationUnit compilationUnit2 = context2.getCompilationUnit();
		// The unit and nodes of context1 go first in the call, the same argument order
		// AllPartsAreEqual uses with its reference context.
		return comparator.compare(compilationUnit1, compilationUnit2, nodes1, nodes2);
	}
}
