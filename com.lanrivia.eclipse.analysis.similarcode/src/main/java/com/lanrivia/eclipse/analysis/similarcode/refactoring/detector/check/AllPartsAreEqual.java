/*
 * Checks that all contexts in a list hold code equal to the first one, comparing each later
 * context with it through an AstComparator. The contexts come from the constructor, so setContext
 * is ignored.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstComparator;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

public class AllPartsAreEqual implements IPossibilityChecker {
	private final List contexts;

	public AllPartsAreEqual(List contexts) {
		this.contexts = contexts;
	}

	public CheckResult check() {
		AstComparator comparator = new AstComparator();
		// The first context is the reference: an empty list makes get(0) throw, and a single
		// context skips the loop and yields true.
		Context context = (Context) contexts.get(0);
		ASTNode[] nodes = context.getNodes();
		ICompilationUnit compilationUnit = context.getCompilationUnit();
		boolean comparable = true;
		for (int i = 1; i < contexts.size(); i++) {
			Context c = (Context) contexts.get(i);
			ASTNode[] n2 = c.getNodes();
			ICompilationUnit cu2 = c.getCompilationUnit();
			boolean ok = comparator.compare(compilationUnit, cu2, nodes, n2);
			if (!ok) {
				comparable = false;
				break;
			}
		}
		return new CheckResult(comparable);
	}

	public void setContext(Context context) {
		//nothing to do
	}
}
