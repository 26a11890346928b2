package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Checks whether a selected node is a method declaration node and that this
 * method is not static.
 * 
 */
public class IsNonStaticMethod extends NodePossibilityChecker {
	
	/**
	 * Context is lazily initialized
	 */
	public IsNonStaticMethod() {
	}

	/**
	 * Creates instance and sets up the context
	 */
	public IsNonStaticMethod(ASTNode node) {
		super(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		// A null or non-method node also fails. This is therefore not the simple negation of
		// IsStaticMethod.
		if (node != null && node instanceof MethodDeclaration) {
			MethodDeclaration method = (MethodDeclaration) node;
			// Only the STATIC bit of the declared modifier flags is tested. Other modifiers have
			// no effect.
			boolean isstatic = (method.getModifiers() & Modifier.STATIC) != 0;
			return new CheckResult(!isstatic);
		}
		return new CheckResult(false);
	}
}
