/*
 * Represents the \z end-of-input anchor, which adds nothing to a matching sample.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchInputEndExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\z");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	/**
	 * Appending 'p' puts input after this position, so it is no longer the end.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		buffer.append('p');
	}
}
