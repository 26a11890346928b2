/*
 * Stands for the javaJavaIdentifierPart class. It uses 'b', which Character.isJavaIdentifierPart
 * accepts, as the matching char and ';', which it rejects, as the non-matching one; isReversed()
 * swaps the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaJavaIdentifierPart}</code> posix expression.
 */
public class JavaJavaIdentifierPartPosixExpression extends PosixExpression {
	public JavaJavaIdentifierPartPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaJavaIdentifierPart}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append(';');
		} else {
			buffer.append('b');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('b');
		} else {
			buffer.append(';');
		}
	}
}
