package com.lanrivia.eclipse.analysis.dataflow.decorator;

/**
 * Settings read by the decorators. Every option defaults to false, so a fresh instance decorates
 * only what analysis needs. It is not path sensitive and does not assume invariants or
 * preconditions.
 */
public class DataflowOptions
{
	/**
	 * Whether to decorate every expression or decorate expressions only
	 * when needed for analyzing methods or members.
	 */
	private boolean decorateExpressions = false;

	public boolean getDecorateExpressions()
	{
		return this.decorateExpressions;
	}

	public void setDecorateExpressions(boolean value)
	{
		this.decorateExpressions = value;
	}

	/**
	 * Whether to do path sensitive decoration.
	 */
	private boolean pathSensitive = false;

	public boolean getPathSensitive()
	{
		return this.pathSensitive;
	}

	public void setPathSensitive(boolean value)
	{
		this.pathSensitive = value;
	}

	/**
	 * Whether to assume that invariants are true when decorating the code.
	 */
	private boolean assumeTrueInvariants = false;

	public boolean getAssumeTrueInvariants()
	{
		return this.assumeTrueInvariants;
	}

	public void setAssumeTrueInvariants(boolean value)
	{
		this.assumeTrueInvariants = value;
	}

	/**
	 * Whether to assume that preconditions are true when decorating the code.
	 */
	private boolean assumeTruePreconditions = false;

	public boolean getAssumeTruePreconditions()
	{
		return this.assumeTruePreconditions;
	}

	public void setAssumeTruePreconditions(boolean value)
	{
		this.assumeTruePreconditions = value;
	}
}
