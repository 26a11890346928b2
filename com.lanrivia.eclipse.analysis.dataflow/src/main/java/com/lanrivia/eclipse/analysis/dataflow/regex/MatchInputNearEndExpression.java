/*
 * Represents the \Z anchor, which adds nothing to a matching sample.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchInputNearEndExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append("\\Z");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
	}

	/**
	 * Appending 'o' puts input after this position, so the sample does not stop here.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		buffer.append('o');
	}
}
