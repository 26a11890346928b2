package com.lanrivia.eclipse.ast.editor.core;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Visits a tree checking each node for a valid source range, skipping the check for the
 * children of a node already found invalid.
 */
class InvalidSourceVisitor extends ASTVisitor {
	/**
	 * Counts how many open nodes lie inside an invalid subtree, so the matching postVisit calls
	 * bring it back to zero.
	 */
	private int invalidDepth;
	final ASTEditor editor;
	private final PrintStringWriter writer;

	InvalidSourceVisitor(ASTEditor editor, PrintStringWriter writer) {
		this.editor = editor;
		this.writer = writer;
		this.invalidDepth = 0;
	}

	public void preVisit(ASTNode node) {
		// Once the counter is positive, short-circuiting skips hasValidSource, so nodes under an
		// invalid node are neither checked nor reported.
		if (invalidDepth > 0 || !editor.hasValidSource(node, writer)) {
			++invalidDepth;
		}
	}

	public void postVisit(ASTNode node) {
		if (invalidDepth > 0) {
			--invalidDepth;
		}
	}
}
