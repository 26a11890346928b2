/*
 * Stands for the javaLowerCase class. It uses 'd', which Character.isLowerCase accepts, as the
 * matching char and 'D', which it rejects, as the non-matching one; isReversed() swaps the two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaLowerCase}</code> posix expression.
 */
public class JavaLowerCasePosixExpression extends PosixExpression {
	public JavaLowerCasePosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaLowerCase}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('D');
		} else {
			buffer.append('d');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('d');
		} else {
			buffer.append('D');
		}
	}
}
