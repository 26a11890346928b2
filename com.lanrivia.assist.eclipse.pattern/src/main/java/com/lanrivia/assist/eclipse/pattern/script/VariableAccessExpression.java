package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/**
 * An expression that evaluates to the value
 * of a named variable in the evaluation context.
 */
public class VariableAccessExpression extends Expression {
	protected String variableName;
	
	public VariableAccessExpression(String variableName) {
		this.variableName= variableName;
	}
	
	/**
	 * @see Expression#getReferencedVariableNames(List)
	 */
	public void getReferencedVariableNames(List variableNames) {
		// The name is added on every call, so a list shared across expressions may hold
		// duplicates.
		variableNames.add(variableName);
	}


	/**
	 * @see Expression#evaluate(EvaluationContext)
	 */
	public TypedValue evaluate(EvaluationContext context) throws EvaluationException {
		// Lookup, including what happens for an unknown name, is left to the context.
		return context.getValueOf(variableName);
	}

	protected String debugString() {
		return variableName;
	}
}
