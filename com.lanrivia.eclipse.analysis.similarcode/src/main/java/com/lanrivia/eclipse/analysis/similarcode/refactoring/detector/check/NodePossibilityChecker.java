package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Convenient base class for checkers that operate over a single AST node.
 */
public abstract class NodePossibilityChecker implements IPossibilityChecker {
	protected ASTNode node;
	/**
	 * Package-private and written only by setContext. The subclasses shown read node instead.
	 */
	Context context;

	/**
	 * Context is lazily initialized
	 */
	public NodePossibilityChecker() {
	}

	/**
	 * Creates instance and sets up the node
	 */
	public NodePossibilityChecker(ASTNode node) {
		this.node = node;
	}

	public void setNode(ASTNode node) {
		this.node = node;
	}

	/**
	 * Sets a context for this checker. Note this call automatically extracts an
	 * AST node.
	 * 
	 * @see IPossibilityChecker#setContext(Context)
	 */
	public void setContext(Context context) {
		this.context = context;
		ASTNode[] nodes = context.getNodes();
		// Node checkers need exactly one node. Empty or larger selections are rejected rather than
		// falling back to the first node.
		if (nodes.length != 1) {
			throw new IllegalArgumentException("For node based checkers only selection of 1 node in length allowed");
		}
		ASTNode node = nodes[0];
		// Replaces any node that was passed to the constructor.
		this.setNode(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public abstract CheckResult check();
}
