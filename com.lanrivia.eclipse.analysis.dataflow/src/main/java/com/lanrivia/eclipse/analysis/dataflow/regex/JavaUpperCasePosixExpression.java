/*
 * Models \p{javaUpperCase} and its \P negation, using one fixed sample char per case: 'E' for the
 * class and 'e' for its complement.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class JavaUpperCasePosixExpression extends PosixExpression {
	public JavaUpperCasePosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaUpperCase}");
	}

	/**
	 * Reversed swaps the two samples, so the negated class matches 'e' and fails on 'E'.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append('e');
		} else {
			buffer.append('E');
		}
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append('E');
		} else {
			buffer.append('e');
		}
	}
}
