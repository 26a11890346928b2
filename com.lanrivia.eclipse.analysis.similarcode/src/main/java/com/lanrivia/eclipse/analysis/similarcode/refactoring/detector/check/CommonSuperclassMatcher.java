/*
 * Matches two contexts only when each holds exactly one node, both nodes are method declarations,
 * and their enclosing classes declare superclass types that are equal AST subtrees.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class CommonSuperclassMatcher implements IContextMatcher {
	public boolean match(Context context1, Context context2) {
		ASTNode[] nodes1 = context1.getNodes();
		ASTNode[] nodes2 = context2.getNodes();
		if (nodes1.length != 1 || nodes2.length != 1) {
			return false;
		}
		ASTNode node1 = nodes1[0];
		ASTNode node2 = nodes2[0];
		if (node1 instanceof MethodDeclaration
				&& node2 instanceof MethodDeclaration) {
			TypeDeclaration type1 = AstUtil.getEnclosingClass(node1);
			TypeDeclaration type2 = AstUtil.getEnclosingClass(node2);
			Type stype1 = type1.getSuperclassType();
			Type stype2 = type2.getSuperclassType();
			// A class with no extends clause gives null here, so its methods never match, even
			// when both classes lack one.
			if (stype1 == null || stype2 == null) {
				return false;
			}
			// A fresh ASTMatcher compares the written type syntax, not resolved bindings.
			return stype1.subtreeMatch(new ASTMatcher(), stype2);
		}
		return false;
	}
}
