/*
 * Represents a set of chars as an IntegerValueSet, prints it as a bracket class or a shorthand,
 * and synthesizes one char inside or outside the set. Fixed sets for digits, letters, word chars
 * and whitespace back public constants. Their anonymous subclasses change only printing, for
 * example to \d, so synthesis still goes through the set. A generated char is taken from the
 * literal that the set's createValue or createNonValue returns.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

/**
 * Models character classes.
 */
public class CharacterClassExpression extends RegularExpression {
	private IntegerValueSet charSet;
	
	private static final IntegerValueSet ALL_CHARS = IntegerValueSet.forChar();
	private static final IntegerValueSet DIGIT_CHARS = IntegerValueSet.forChars(new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' });
	private static final IntegerValueSet LOWER_CHARS = new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 97L, 122L);
	private static final IntegerValueSet UPPER_CHARS = new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 65L, 90L);
	/**
	 * Word chars are the union of the lower, upper and digit sets plus the underscore.
	 */
	private static final IntegerValueSet WORD_CHARS = LOWER_CHARS.union(UPPER_CHARS).union(DIGIT_CHARS).union(IntegerValueSet.forChar('_'));
	private static final IntegerValueSet WHITESPACE_CHARS = IntegerValueSet.forChars(new char[] { ' ', '\t', '\n', (char) 0x0B, '\f', '\r' });
		
	/**
	 * These constants must come after the private sets because static fields initialize in textual
	 * order; if they were placed above, the sets would still be null when these are built.
	 */
	public static final CharacterClassExpression ANY =
		new CharacterClassExpression(ALL_CHARS) { protected void printOn(StringBuffer buffer) { buffer.append('.'); } };
	public static final CharacterClassExpression DIGIT =
		new CharacterClassExpression(DIGIT_CHARS) { protected void printOn(StringBuffer buffer) { buffer.append("\\d"); } };
	public static final CharacterClassExpression NON_DIGIT =
		new CharacterClassExpression(ALL_CHARS.difference(DIGIT_CHARS)) { protected void printOn(StringBuffer buffer) { buffer.append("\\D"); } };
	public static final CharacterClassExpression NON_WHITESPACE =
		new CharacterClassExpression(ALL_CHARS.difference(WHITESPACE_CHARS)) { protected void printOn(StringBuffer buffer) { buffer.append("\\S"); } };
	public static final CharacterClassExpression NON_WORD =
		new CharacterClassExpression(ALL_CHARS.difference(WORD_CHARS)) { protected void printOn(StringBuffer buffer) { buffer.append("\\W"); } };
	public static final CharacterClassExpression WHITESPACE =
		new CharacterClassExpression(WHITESPACE_CHARS) { protected void printOn(StringBuffer buffer) { buffer.append("\\s"); } };
	public static final CharacterClassExpression WORD =
		new CharacterClassExpression(WORD_CHARS) { protected void printOn(StringBuffer buffer) { buffer.append("\\w"); } };

	public CharacterClassExpression(IntegerValueSet charSet) {
		this.charSet = charSet;
	}
	
	public IntegerValueSet getCharacterSet() {				
		return charSet;
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		buffer.append('[');
		IntegerValueSet valueSet;
		// large sets are printed as a negated class of the remaining chars
		if (charSet.getValueCount().intValue() > Short.MAX_VALUE) {
			buffer.append('^');
			valueSet = IntegerValueSet.forChar().difference(charSet);
		} else {
			valueSet = charSet;
		}
		// A ']' in the set is written first and removed from the rest, so it appears once, right
		// after '[' or '^'.
		if (valueSet.contains((long) ']')) {
			buffer.append(']');
			valueSet = valueSet.difference(IntegerValueSet.forChar(']'));
		}
		buffer.append(valueSet.toString("", "-"));
		buffer.append(']');
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		// The literal's primitive value is cast to Character. A null value appends nothing, so the
		// output for this class can be empty.
		Character character = (Character) ((LiteralExpression) charSet.createValue()).getPrimitiveValue();
		if (character == null)
			return;
		buffer.append(character.charValue());
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		// Works the same way as the matching case, but uses the literal from createNonValue.
		Character character = (Character) ((LiteralExpression) charSet.createNonValue()).getPrimitiveValue();
		if (character == null)
			return;
		buffer.append(character.charValue());
	}	
}
