/*
 * Models \p{javaUnicodeIdentifierStart} and its \P negation, using one fixed sample char per case:
 * 'G' for the class and ';' for its complement.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class JavaUnicodeIdentifierStartPosixExpression extends PosixExpression {
	public JavaUnicodeIdentifierStartPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaUnicodeIdentifierStart}");
	}

	/**
	 * Reversed swaps the two samples, so the negated class matches ';' and fails on 'G'.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append(';');
		} else {
			buffer.append('G');
		}
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append('G');
		} else {
			buffer.append(';');
		}
	}
}
