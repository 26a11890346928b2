package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Gathers all of the method invocations of the input method declaration.
 */
class MethodInvocationGatherer extends ListGatherer {
	
	private final MethodDeclaration declaration;
	
	MethodInvocationGatherer(MethodDeclaration declaration) {
		this.declaration = declaration;
	}

	/**
	 * Returning true also visits invocations nested in arguments and receivers.
	 */
	public boolean visit(MethodInvocation mi) {
		if(ASTNodeUtilities.couldBeInvocation(mi, declaration)) {
			addResult(mi);
		}
		return true;
	}
}
