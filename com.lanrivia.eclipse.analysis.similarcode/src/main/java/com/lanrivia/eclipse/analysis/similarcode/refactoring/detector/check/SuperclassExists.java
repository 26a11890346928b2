package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Checks whether a selected node is a method declaration node and that the
 * enclosing class has a superclass defined.
 * 
 */
public class SuperclassExists extends NodePossibilityChecker {

	public SuperclassExists() {
	}

	public SuperclassExists(ASTNode node) {
		super(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		boolean result  = false;
		// Null and non-method nodes fail. The superclass is looked up on the class that encloses
		// the method.
		if (node != null && node instanceof MethodDeclaration) {
			MethodDeclaration method = (MethodDeclaration) node;
			
			TypeDeclaration type = AstUtil.getEnclosingClass(method);
			// This is null when the class has no extends clause, even though it still inherits
			// from Object.
			Type superclass = type.getSuperclassType();
			
			result = superclass != null;
			return new CheckResult(result);
		}
		return new CheckResult(false);
	}
}
