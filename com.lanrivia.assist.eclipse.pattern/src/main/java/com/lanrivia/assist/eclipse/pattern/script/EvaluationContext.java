package com.lanrivia.assist.eclipse.pattern.script;

/* The interface for evaluation contexts. */
public interface EvaluationContext {
	
	/* Answer the value currently bound to the given variable name. */
	public TypedValue getValueOf(String variableName);

	/* Set the value for the given variable name to the given value. */
	public void setValueOf(String variableName, TypedValue value);
	
	/* Removes the variable, the variable is no longer defined. */
	public void removeVariable(String variableName);
}
