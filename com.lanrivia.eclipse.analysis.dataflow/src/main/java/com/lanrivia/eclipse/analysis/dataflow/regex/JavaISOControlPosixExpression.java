/*
 * Stands for the javaISOControl class. It uses (char)14, which Character.isISOControl accepts, as
 * the matching char and 'a', which it rejects, as the non-matching one; isReversed() swaps the
 * two.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaISOControl}</code> posix expression.
 */
public class JavaISOControlPosixExpression extends PosixExpression {
	public JavaISOControlPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaISOControl}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append('a');
		} else {
			buffer.append((char)14);
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			buffer.append((char)14);
		} else {
			buffer.append('a');
		}
	}
}
