/*
 * Walks a method body and records the name of the field that a return statement hands back, so a
 * relationship getter can be tied to its backing field. Each return statement overwrites the
 * previous result, so the last return visited decides. A return of anything other than a field,
 * such as a local or a call, leaves null.
 */
package com.lanrivia.eclipse.junit.ejb3.visitor;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;

public class EntityMethodVisitor extends ASTVisitor {

	/**
	 * Null until a return is visited, and null again whenever the latest return did not yield a
	 * field.
	 */
	String fieldName;
	
	public boolean visit(ReturnStatement node) {
		Expression e = ASTNodeUtilities.unwrap(node.getExpression());
		if (e instanceof Name) {
			IBinding binding = ((Name) e).resolveBinding();
			fieldName = getVariableName(binding);
		}else if (e instanceof ThisExpression) {
			IBinding binding = ((ThisExpression) e).resolveTypeBinding();
			fieldName = getVariableName(binding);
		} else if (e instanceof FieldAccess) {
			IBinding binding = ((FieldAccess) e).resolveFieldBinding();
			fieldName = getVariableName(binding);
		} else if (e instanceof SuperFieldAccess) {
			IBinding binding = ((SuperFieldAccess) e).resolveFieldBinding();
			fieldName = getVariableName(binding);
		}

		// False keeps the walk out of the returned expression's children.
		return false;
	}

	/**
	 * Only a variable binding that is a field gives a name; a type binding, a local, a parameter
	 * or null gives null.
	 */
	private String getVariableName(IBinding binding) {
		if (binding instanceof IVariableBinding) {
			IVariableBinding varbinding = (IVariableBinding) binding;
			if (varbinding.isField()) {
				return varbinding.getName();
			}
		}
		return null;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

}
