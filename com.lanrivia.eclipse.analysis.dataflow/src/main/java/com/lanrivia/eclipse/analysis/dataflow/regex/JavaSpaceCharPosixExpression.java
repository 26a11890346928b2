/*
 * Stands for the javaSpaceChar class. It uses ' ', which Character.isSpaceChar accepts, as the
 * matching char and 'X', which it rejects, as the non-matching one; isReversed() swaps the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaSpaceChar}</code> posix expression.
 */
public class JavaSpaceCharPosixExpression extends PosixExpression {
	public JavaSpaceCharPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaSpaceChar}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('X');
		} else {
			buffer.append(' ');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append(' ');
		} else {
			buffer.append('X');
		}
	}
}
