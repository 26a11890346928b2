/*
 * Compares bindings by reference, so only the identical binding object matches. A match stops
 * descent into that type, while other types are searched for nested members.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Gathers the TypeDeclaration with the input type binding.
 */
class TypeBindingGatherer extends ListGatherer {
	
	private final ITypeBinding type;
	
	TypeBindingGatherer(ITypeBinding binding) {
		this.type = binding;
	}

	public boolean visit(TypeDeclaration node) {
		if(node.resolveBinding() == type) {
			addResult(node);
			return false;
		}
		return true;
	}
	
}
