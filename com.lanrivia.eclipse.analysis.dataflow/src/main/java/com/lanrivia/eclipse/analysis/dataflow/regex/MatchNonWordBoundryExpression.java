/*
 * Represents the \B anchor, which prints as \B and appends nothing to either synthesized string,
 * so it never changes a sample.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchNonWordBoundryExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\B");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
	}
}
