package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Checks whether a selected node is a method declaration node and that this
 * method is static.
 * 
 */
public class IsStaticMethod extends NodePossibilityChecker {
	
	/**
	 * Context is lazily initialized
	 */
	public IsStaticMethod() {
	}

	/**
	 * Creates instance and sets up the context
	 */
	public IsStaticMethod(ASTNode node) {
		super(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		// Null and non-method nodes fail too. A failed check therefore does not mean the method is
		// non-static.
		if (node != null && node instanceof MethodDeclaration) {
			MethodDeclaration method = (MethodDeclaration) node;
			// The modifiers are a bit set, and only the STATIC flag decides the result.
			boolean isstatic = (method.getModifiers() & Modifier.STATIC) != 0;
			return new CheckResult(isstatic);
		}
		return new CheckResult(false);
	}
}
