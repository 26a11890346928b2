/*
 * Stands for the javaDigit class. It uses '3', a digit under Character.isDigit, as the matching
 * char and 'a' as the non-matching one, with isReversed() swapping the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaDigit}</code> posix expression.
 */
public class JavaDigitPosixExpression extends PosixExpression {
	public JavaDigitPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaDigit}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('a');
		} else {
			buffer.append('3');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('3');
		} else {
			buffer.append('a');
		}
	}
}
