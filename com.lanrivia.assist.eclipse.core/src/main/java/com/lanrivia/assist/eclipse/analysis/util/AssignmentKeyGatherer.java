package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperFieldAccess;

/**
 * This gatherer will collect all of the nodes that are assignments to the field represented by 
 * the binding key.  The simple name, qualified name, field access, and super field access
 * assignments should all be collected.
 *
 */
class AssignmentKeyGatherer extends ListGatherer {

	private final String targetKey;
	
	AssignmentKeyGatherer(String key) {
		targetKey = key;
	}

	@SuppressWarnings("boxing")
	public boolean visit(Assignment node) {
		Expression lhs = node.getLeftHandSide();
		if(lhs instanceof FieldAccess) {
			if(matchesTarget(ASTNodeUtilities.resolveFieldBinding((FieldAccess)lhs))) {
				addResult(node);
			}
		}
		else if(lhs instanceof QualifiedName) {
			if(matchesTarget(((QualifiedName)lhs).resolveBinding())) {
				addResult(node);
			}
		}
		else if(lhs instanceof SimpleName) {
			if(matchesTarget(((SimpleName)lhs).resolveBinding())) {
				addResult(node);
			}
		}
		else if(lhs instanceof SuperFieldAccess) {
			if(matchesTarget(ASTNodeUtilities.resolveFieldBinding((SuperFieldAccess)lhs))) {
				addResult(node);
			}
		}
		return true;
	}

	private boolean matchesTarget(IBinding binding) {
		return binding != null && targetKey.equals(binding.getKey());
	}
}
