package com.lanrivia.assist.eclipse.pattern.script;

import com.lanrivia.eclipse.debug.Logger;

import java.util.Map;

/* A basic implementation of the EvaluationContext interface. */
public class BasicEvaluationContext implements EvaluationContext {

	/* The bindings for the set and retrieval methods. */
	protected Map variableBindings;

	/* Standard constructor. */
	public BasicEvaluationContext(Map map)
	{
		// The map is held directly, so bindings set or removed here are visible to whoever
		// supplied it.
		this.variableBindings = map;
	}

	/* @see EvaluationContext.getValueOf(String). */
	public TypedValue getValueOf(String variableName)
	{
		Object value = this.variableBindings.get(variableName);
		if (value == null) {
			// A key bound to null and an absent key differ only in the log message; both return
			// null.
			if (this.variableBindings.containsKey(variableName)) {
				Logger.log("Uninitialized variable: " + variableName);  //$NON-NLS-1$
			} else {
				Logger.log("Unknown variable name: " + variableName);  //$NON-NLS-1$
			}
			return null;
		}
		// Every bound value must be a TypedValue, or this cast throws.
		return (TypedValue) value;
	}
	
	/* @see EvaluationContext.setValueOf(String, TypedValue). */
	public void setValueOf(String variableName, TypedValue value) {
		this.variableBindings.put(variableName, value); }

	/* @see EvaluationContext.removeVariable(String). */
	public void removeVariable(String variableName) {
		this.variableBindings.remove(variableName); }
}
