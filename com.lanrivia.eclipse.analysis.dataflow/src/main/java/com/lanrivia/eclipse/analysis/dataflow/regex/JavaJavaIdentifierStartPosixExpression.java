/*
 * Stands for the javaJavaIdentifierStart class. It uses 'a', which Character.isJavaIdentifierStart
 * accepts, as the matching char and '.', which it rejects, as the non-matching one; isReversed()
 * swaps the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaJavaIdentifierStart}</code> posix expression.
 */
public class JavaJavaIdentifierStartPosixExpression extends PosixExpression {
	public JavaJavaIdentifierStartPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaJavaIdentifierStart}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('.');
		} else {
			buffer.append('a');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('a');
		} else {
			buffer.append('.');
		}
	}
}
