/*
 * Records, for one expression, the variable states after it and its value, calling lock() on each
 * when the decoration is built.
 */
package com.lanrivia.eclipse.analysis.dataflow.decoration;

import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;

public class ExpressionDecoration
{
	private VariableStates finalStates;
	private ExpressionResult value;

	public ExpressionDecoration(VariableStates finalStates, ExpressionResult value)
	{
		this.finalStates = finalStates;
		// Either argument may be null; lock() is only called on what is present.
		if (finalStates != null) finalStates.lock();
		this.value = value;
		if (value != null) value.lock();
	}

	public VariableStates getFinalStates()
	{
		return this.finalStates;
	}

	public ExpressionResult getValue()
	{
		return this.value;
	}
}
