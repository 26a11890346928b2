/*
 * Stands for the empty expression: it prints and synthesizes nothing, and its single shared
 * instance is reached through DEFAULT because the constructor is private.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class NullExpression extends RegularExpression {
	public static final NullExpression DEFAULT = new NullExpression();

	private NullExpression() {};

	/**
	 * Returns the argument itself, so the empty expression drops out when it is on the left of a
	 * concatenation.
	 */
	public RegularExpression concatenateWith(RegularExpression regex) {
		return regex;
	}

	public void accept(RegularExpressionProcessor visitor) {
		visitor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
	}
}
