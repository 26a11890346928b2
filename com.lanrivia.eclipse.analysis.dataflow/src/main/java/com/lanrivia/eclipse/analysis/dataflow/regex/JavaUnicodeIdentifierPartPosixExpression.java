/*
 * Models \p{javaUnicodeIdentifierPart} and its \P negation, using one fixed sample char per case:
 * 'f' for the class and ';' for its complement.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class JavaUnicodeIdentifierPartPosixExpression extends PosixExpression {
	public JavaUnicodeIdentifierPartPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaUnicodeIdentifierPart}");
	}

	/**
	 * Reversed swaps the two samples, so the negated class matches ';' and fails on 'f'.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append(';');
		} else {
			buffer.append('f');
		}
	}

	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			buffer.append('f');
		} else {
			buffer.append(';');
		}
	}
}
