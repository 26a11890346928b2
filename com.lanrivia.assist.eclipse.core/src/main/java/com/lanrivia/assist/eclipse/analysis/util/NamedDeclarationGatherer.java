package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Gathers the variable declarations with the input name, skipping
 * anonymous and nested type declarations.
 */
class NamedDeclarationGatherer extends ListGatherer {

	private final String name;
	
	NamedDeclarationGatherer(String name) {
		this.name = name;
	}
	
	public boolean visit(AnonymousClassDeclaration node) {
		// Variable names in an anonymous or local class are not part of the query.
		return false;
	}

	/**
	 * Returning false skips the declaration's children, including its initializer.
	 */
	public boolean visit(SingleVariableDeclaration node) {
		if(node.getName().getIdentifier().equals(name)) {
			addResult(node);
		}
		return false;
	}

	
	/**
	 * Member and local types are skipped, so only variables of the enclosing scope are collected.
	 */
	public boolean visit(TypeDeclaration node) {
		return false;
	}

	/**
	 * Initializers are not searched, so a same-named variable inside an anonymous class in the
	 * initializer is not collected.
	 */
	public boolean visit(VariableDeclarationFragment node) {
		if(node.getName().getIdentifier().equals(name)) {
			addResult(node);
		}
		return false;
	}
}
