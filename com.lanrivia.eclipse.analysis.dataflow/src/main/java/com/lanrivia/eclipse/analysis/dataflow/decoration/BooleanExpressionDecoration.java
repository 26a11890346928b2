/*
 * Adds to an expression decoration a pair of variable states tied to the expression as a
 * condition, and calls lock() on that pair once it is stored.
 */
package com.lanrivia.eclipse.analysis.dataflow.decoration;

import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;

public class BooleanExpressionDecoration
	extends ExpressionDecoration
{
	private VariableStatesPair conditionStates;

	public BooleanExpressionDecoration(
		VariableStates finalStates, ExpressionResult value, VariableStatesPair conditionStates)
	{
		super(finalStates, value);
		this.conditionStates = conditionStates;
		// A null pair is allowed; lock() is then skipped and getConditionStates returns null.
		if (conditionStates != null) conditionStates.lock();
	}

	public VariableStatesPair getConditionStates()
	{
		return this.conditionStates;
	}
}
