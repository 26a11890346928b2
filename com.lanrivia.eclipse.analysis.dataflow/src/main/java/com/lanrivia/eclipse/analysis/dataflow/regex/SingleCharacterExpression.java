/*
 * Matches one literal char, printed as is; its matching sample is that char and its non-matching
 * sample comes from charOtherThan.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class SingleCharacterExpression extends RegularExpression {
	private char character;

	public SingleCharacterExpression(char character) {
		this.character = character;
	}
	
	public char getCharacter() {
		return this.character;
	}
	
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append(this.character);
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		buffer.append(this.character);
	}

	/**
	 * For example 'x' yields 'y', and the last code 0xffff yields 0x7e.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		buffer.append(this.charOtherThan(this.character));
	}
}
