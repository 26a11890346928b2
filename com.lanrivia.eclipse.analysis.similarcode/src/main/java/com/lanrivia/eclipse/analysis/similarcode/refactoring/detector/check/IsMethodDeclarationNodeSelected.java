package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Passes only when the selected node is a method declaration.
 */
public class IsMethodDeclarationNodeSelected extends NodePossibilityChecker {
	
	/**
	 * Context is lazily initialized
	 */
	public IsMethodDeclarationNodeSelected() {
	}

	/**
	 * Creates instance and sets up the context
	 */
	public IsMethodDeclarationNodeSelected(ASTNode node) {
		super(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		// instanceof is false for null, so an unset node fails instead of throwing.
		boolean result = node instanceof MethodDeclaration;
		return new CheckResult(result);
	}
}
