/*
 * Stands for the javaDefined class. It synthesizes 'a' for a defined char; for an undefined char
 * it scans every char value for the first one that Character.isDefined rejects. isReversed() swaps
 * the two cases.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaDefined}</code> posix expression.
 */
public class JavaDefinedPosixExpression extends PosixExpression {
	public JavaDefinedPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaDefined}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			// attempt to find an undefined char
			for (int i = 0; i <= 0xffff; i++) {
				if (!Character.isDefined((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			buffer.append('a');
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (!isReversed()) {
			// attempt to find an undefined char
			for (int i = 0; i <= 0xffff; i++) {
				if (!Character.isDefined((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			buffer.append('a');
		}
	}
}
