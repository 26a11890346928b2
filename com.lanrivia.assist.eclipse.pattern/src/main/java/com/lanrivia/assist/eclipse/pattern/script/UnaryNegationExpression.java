/*
 * Negates a boolean sub-expression: the operand is evaluated, its type is checked, and the
 * inverted Boolean is wrapped. Variable lookups are delegated to the operand.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/**
 * Logical negation of a boolean
 */
public class UnaryNegationExpression extends Expression {
	protected Expression operand;
	
	public UnaryNegationExpression(Expression operand) {
		this.operand= operand;
	}
	
	public void getReferencedVariableNames(List variableNames) {
		operand.getReferencedVariableNames(variableNames);
	}

	public TypedValue evaluate(EvaluationContext context) throws EvaluationException {
		TypedValue tv= operand.evaluate(context);
		// Fails before the boolean is read when the operand is not boolean.
		mustBeBoolean(tv);
		return new TypedValue(TypeManager.BOOLEAN_TYPE, getBooleanValue(tv) ? Boolean.FALSE : Boolean.TRUE);
	}
	
	protected String debugString() {
		return "!" + operand.debugString();
	}
}
