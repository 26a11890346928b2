/*
 * Visits every method declaration, nested ones included, and remembers the one whose binding key
 * equals the target's. Declarations without a binding are skipped, and if several match, the last
 * one visited is kept.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class MethodFinder extends ASTVisitor {
	MethodDeclaration method;
	private final IMethodBinding targetMethod;

	public MethodFinder(IMethodBinding targetMethod) {
		this.targetMethod = targetMethod;
	}

	public boolean visit(MethodDeclaration node) {
		IMethodBinding binding = node.resolveBinding();
		if (binding != null && targetMethod.getKey().equals((binding.getKey()))) {
			method = node;
		}
		return super.visit(node);
	}
	MethodDeclaration getMethod() {return method;}
}
