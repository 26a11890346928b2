package com.lanrivia.eclipse.ast.editor.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Gathers into the caller's list the unqualified invocations that could call the given method.
 * Every visit returns true, so invocations nested in arguments or expressions are still reached.
 */
class MethodInvocationCollector extends ASTVisitor {
	final ASTEditor editor;
	private final MethodDeclaration method;
	private final ArrayList invocations;

	MethodInvocationCollector(ASTEditor editor, MethodDeclaration method, ArrayList invocations) {
		this.editor = editor;
		this.method = method;
		this.invocations = invocations;
	}

	public boolean visit(MethodInvocation node) {
		
		if(node.getExpression() != null)
			// Method invocation with an expression is "x.y(...)" -- we only
			// care about "y(...)".  But, we must continue into the expression
			// since one of the arguments to "y" (or somebody's arguments)
			// could be our invocation...
			return true;
		
		if(ASTNodeUtilities.couldBeInvocation(node, this.method)) 
			this.invocations.add(node);
		
		return true;
	}
}
