/*
 * Represents the \b anchor, which prints as \b and appends nothing to either synthesized string,
 * so it never changes a sample.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchWordBoundryExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\b");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
	}
}
