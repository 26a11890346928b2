/*
 * Stands for the javaLetter class. It uses 'c', which Character.isLetter accepts, as the matching
 * char and '@', which it rejects, as the non-matching one; isReversed() swaps the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaLetter}</code> posix expression.
 */
public class JavaLetterPosixExpression extends PosixExpression {
	public JavaLetterPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaLetter}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('@');
		} else {
			buffer.append('c');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('c');
		} else {
			buffer.append('@');
		}
	}
}
