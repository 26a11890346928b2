/*
 * Compares each name's full text with the simple type name. A qualified a.B does not match, but
 * its child name B does because descent continues, and any same-spelled name also counts.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Gathers all of the uses of a type declaration's name.
 */
class TypeNameUseGatherer extends ListGatherer {

	private final TypeDeclaration declaration;
	
	TypeNameUseGatherer(TypeDeclaration declaration) {
		this.declaration = declaration;
	}

	@SuppressWarnings("boxing")
	public boolean visit(Name mi) {
		if(mi.toString().equals(declaration.getName().getIdentifier())) {
			addResult(mi);
		}
		return true;
	}
}
