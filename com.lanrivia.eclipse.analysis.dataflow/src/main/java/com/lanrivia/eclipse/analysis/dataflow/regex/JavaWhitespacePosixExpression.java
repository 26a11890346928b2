/*
 * Models \p{javaWhitespace} and its \P negation, using one fixed sample char per case: a space for
 * the class and 'h' for its complement.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class JavaWhitespacePosixExpression extends PosixExpression {
	public JavaWhitespacePosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaWhitespace}");
	}

	/**
	 * Reversed swaps the two samples, so the negated class matches 'h' and fails on the space.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append('h');
		} else {
			buffer.append(' ');
		}
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append(' ');
		} else {
			buffer.append('h');
		}
	}
}
