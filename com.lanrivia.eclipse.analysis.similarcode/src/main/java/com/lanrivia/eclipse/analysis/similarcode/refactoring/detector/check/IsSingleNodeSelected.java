package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Passes only for exactly one selected node. Unlike the node checkers, setContext here accepts a
 * selection of any size.
 */
public class IsSingleNodeSelected extends ContextPossibilityChecker {
	
	/**
	 * Context is lazily initialized
	 */
	public IsSingleNodeSelected() {
	}

	/**
	 * Creates instance and sets up the context
	 */
	public IsSingleNodeSelected(Context context) {
		super(context);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		// Needs a context to be set first. After the no-argument constructor it is null.
		ASTNode[] nodes = context.getNodes();
		return new CheckResult(nodes.length == 1);
	}
}
