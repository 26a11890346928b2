/*
 * Searches around a statement for the latest node that gives a named variable a value, and writes
 * it into results[0], an array the caller shares as an out-parameter. Assignments to the bare name
 * and declaration fragments of it count, and so do assignments that
 * ASTNodeUtilities.findMostRecentAssignmentInBlock finds through endVisit on blocks and
 * invocations. visitedMethods is shared with those nested searches, so a method already seen is
 * not searched again through an invocation.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

class MostRecentAssignmentVisitor extends GenericVisitor {

	private final ASTNode[] results;
	// This is to prevent endless recursion in the case of recursive method calls.
	private final HashSet /* <MethodDeclaration> */ visitedMethods;
	private final String identifier;
	private final Statement statement;
	
	MostRecentAssignmentVisitor(ASTNode[] results, HashSet visitedMethods, String identifier, Statement statement) {
		this.results = results;
		this.visitedMethods = visitedMethods;
		this.identifier = identifier;
		this.statement = statement;
	}

	@Override
	protected boolean visitNode(ASTNode node) {
		// Loop bodies are never entered, and other nodes are descended only while no result has
		// been found.
		if(node instanceof ForStatement || node instanceof WhileStatement) {
			return false;
		}
		if(results[0] == null) {
			return true;
		}
		return false;
	}
	
	public boolean visit(MethodDeclaration node) {
		visitedMethods.add(node);
		return super.visit(node);
	}
	
	
	/**
	 * Looks for the most recent assignment to the identifier inside the visited block.
	 */
	@Override
	public void endVisit(Block node) {
		setResult(ASTNodeUtilities.findMostRecentAssignmentInBlock(identifier, node, -1, visitedMethods));
	}
	
	public void endVisit(Assignment node) {
		Expression leftHandSide = node.getLeftHandSide();
		// Only a bare name on the left counts, so a field written as this.x or obj.x is not
		// matched.
		if(leftHandSide instanceof SimpleName && ((SimpleName)leftHandSide).getIdentifier().equals(identifier)) {
			setResult(node);
		}
	}
	
	public void endVisit(MethodInvocation node) {
		// The callee is looked up in the type that encloses the starting statement, not the
		// invocation. It is marked visited before its body is searched, so recursive calls stop
		// here.
		TypeDeclaration type = ASTNodeUtilities.getEnclosingTypeDeclaration(statement);
		MethodDeclaration methodDeclaration = ASTNodeUtilities.findMethod(type, node);
		if(visitedMethods.contains(methodDeclaration)) {
			return;
		}
		visitedMethods.add(methodDeclaration);
		if(methodDeclaration != null) {
			Block body = methodDeclaration.getBody();
			if(body != null) {
				ASTNode result = ASTNodeUtilities.findMostRecentAssignmentInBlock(identifier, body, -1, visitedMethods);
				setResult(result);
			}
		}
	}
	
	public void endVisit(VariableDeclarationFragment node) {
		if(node.getName().getIdentifier().equals(identifier)) {
			setResult(node);
		}
	}
	
	private void setResult(ASTNode result) {
		// A null result never clears one already found, but a later non-null result replaces it.
		if(result != null) {
			results[0] = result;
		}
	}
}
