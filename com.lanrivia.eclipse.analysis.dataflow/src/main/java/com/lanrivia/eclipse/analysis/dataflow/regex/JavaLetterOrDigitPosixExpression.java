/*
 * Stands for the javaLetterOrDigit class. It uses 'd', which Character.isLetterOrDigit accepts, as
 * the matching char and '#', which it rejects, as the non-matching one; isReversed() swaps the
 * two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaLetterOrDigit}</code> posix expression.
 */
public class JavaLetterOrDigitPosixExpression extends PosixExpression {
	public JavaLetterOrDigitPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaLetterOrDigit}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('#');
		} else {
			buffer.append('d');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('d');
		} else {
			buffer.append('#');
		}
	}
}
