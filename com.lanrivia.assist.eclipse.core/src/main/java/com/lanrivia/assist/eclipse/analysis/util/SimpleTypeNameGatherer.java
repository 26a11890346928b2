/*
 * Compares only class and interface declarations, by simple identifier, and skips method bodies. A
 * matched type is not descended into, so a same-named type nested inside it is not collected.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Gathers the TypeDeclarations that match the input
 * simple name.
 */
class SimpleTypeNameGatherer extends ListGatherer {
	
	private final String typeName;
	
	SimpleTypeNameGatherer(String typeName) {
		this.typeName = typeName;
	}
	
	public boolean visit(TypeDeclaration node) {
		String name = node.getName().getIdentifier();
		if(name.toString().equals(typeName)) {
			addResult(node);
			return false;
		}
		return true;
	}
	
	public boolean visit(Block node) {
		return false;
	}
}
