package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * Collects the declarations of the variables referenced by simple names
 * whose declarations are not contained in {@link #target}.
 */
class UnboundVariableGatherer extends SetGatherer {
	private final ASTNode target;
	
	UnboundVariableGatherer(ASTNode node) {
		target = node;
	}

	/**
	 * Field accesses and qualified names are skipped whole, so only standalone simple names are
	 * examined.
	 */
	public boolean visit(FieldAccess node) {
		return false;
	}

	public boolean visit(QualifiedName node) {
		return false;
	}

	/**
	 * A null declaration is skipped, and the set keeps each declaration once however often the
	 * name is used.
	 */
	public boolean visit(SimpleName node) {
		VariableDeclaration declaration = ASTNodeUtilities.getVariableDeclaration(node);
		if(declaration != null && !ASTNodeUtilities.isEqualOrParentOf(target, declaration)) {
			addResult(declaration);
		}
		return true;
	}
}
