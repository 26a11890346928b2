package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Gathers the variable declarations with the input name, skipping
 * anonymous and nested type declarations.
 */
class NamedDeclarationSecondGatherer extends ListGatherer {

	private final String name;
	
	NamedDeclarationSecondGatherer(String name) {
		this.name = name;
	}
	
	public boolean visit(AnonymousClassDeclaration node) {
		// Variable names in an anonymous or local class are not part of the query.
		return false;
	}

	/**
	 * Parameters and catch variables match here, and their children are not visited.
	 */
	public boolean visit(SingleVariableDeclaration node) {
		if(node.getName().getIdentifier().equals(name)) {
			addResult(node);
		}
		return false;
	}

	
	/**
	 * Declarations inside member and local types are left out of the result.
	 */
	public boolean visit(TypeDeclaration node) {
		return false;
	}

	/**
	 * Stops at the fragment, so nothing declared within its initializer expression is gathered.
	 */
	public boolean visit(VariableDeclarationFragment node) {
		if(node.getName().getIdentifier().equals(name)) {
			addResult(node);
		}
		return false;
	}
}
