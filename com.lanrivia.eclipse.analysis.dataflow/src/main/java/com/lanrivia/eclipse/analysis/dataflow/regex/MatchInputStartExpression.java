/*
 * Represents the \A start-of-input anchor, which prints as \A and appends nothing to either
 * synthesized string.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchInputStartExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\A");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
	}
}
