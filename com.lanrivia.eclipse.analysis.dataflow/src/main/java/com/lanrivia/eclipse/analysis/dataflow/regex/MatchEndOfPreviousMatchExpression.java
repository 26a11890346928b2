/*
 * Represents the \G anchor, which prints as \G and adds nothing to either synthesized string.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchEndOfPreviousMatchExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\G");
	}

	/**
	 * Appends nothing, so the anchor adds no length to a sample.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
	}
}
