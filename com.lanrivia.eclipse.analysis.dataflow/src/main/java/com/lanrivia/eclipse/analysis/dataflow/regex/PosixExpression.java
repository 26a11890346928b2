/*
 * Base for property classes: the reversed flag picks \P over \p when printing, and each subclass
 * appends its braced name after that prefix.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public abstract class PosixExpression extends RegularExpression {
	private boolean reversed;

	public PosixExpression(boolean reversed) {
		this.reversed = reversed;
	}

	public boolean isReversed() {
		return this.reversed;
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append('\\');
		if (this.reversed) {
			buffer.append('P');
		} else {
			buffer.append('p');
		}
	}
}
