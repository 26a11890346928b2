/*
 * Models the \p{javaTitleCase} class and its \P negation, and builds sample strings by scanning
 * the 16-bit char range with Character.isTitleCase.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class JavaTitleCasePosixExpression extends PosixExpression {
	public JavaTitleCasePosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaTitleCase}");
	}

	/**
	 * Appends the first char found and returns at once; reversed, the scan from 0 stops on char 0,
	 * which is not title case, while the plain scan starts at 57.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 0; i <= 65535; ++i) {
				if (!Character.isTitleCase((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 57; i <= 65535; ++i) {
				if (Character.isTitleCase((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}

	/**
	 * Mirrors the method above with the two branches swapped, so the negated class gets the plain
	 * class's matching sample.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 57; i <= 65535; ++i) {
				if (Character.isTitleCase((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 0; i <= 65535; ++i) {
				if (!Character.isTitleCase((char)i)) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}
}
