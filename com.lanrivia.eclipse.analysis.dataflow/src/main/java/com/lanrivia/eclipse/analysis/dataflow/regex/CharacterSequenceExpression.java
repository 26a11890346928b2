/*
 * Represents a literal string that is printed and synthesized as that text; a non-matching string
 * is built from its first char.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models a single sequence of characters.
 */
public class CharacterSequenceExpression extends RegularExpression {
	private String sequence;
	
	public CharacterSequenceExpression(String sequence) {
		this.sequence = sequence;
	}
	
	public String getSequence() {
		return sequence;
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		buffer.append(sequence);
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		buffer.append(sequence);
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		// Uses only the first char, so the sequence must be non-empty; an empty one throws
		// StringIndexOutOfBoundsException.
		buffer.append(charOtherThan(sequence.charAt(0)));
	}
}
