/*
 * Root of the expression tree: it parses patterns, prints each node back to pattern text, and
 * builds sample strings meant to match or not match. The public toString and synthesize methods
 * each create a buffer and hand it to the protected method ending in On, which subclasses
 * implement, so composite nodes can write their children into one shared buffer.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

import com.lanrivia.eclipse.analysis.dataflow.regex.matcher.RegularExpressionMatcher;

import java.text.ParseException;

public abstract class RegularExpression {
	public static RegularExpression fromPattern(String pattern) throws ParseException {
		return RegularExpressionParser.parsePattern(pattern);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		printOn(buffer);
		return buffer.toString();
	}
	
	/**
	 * Equality and hash both use the printed pattern, so two trees that print the same text are
	 * equal and hash alike.
	 */
	public boolean equals(Object expression) {
		if (expression instanceof RegularExpression) {
			return this.toString().equals(expression.toString());
		}
		
		return false;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public boolean matches(String string) {
		return new RegularExpressionMatcher(this).match(string).wasSuccess();
	}
	
	public RegularExpression alternateWith(RegularExpression expression) {
		// An empty alternative is kept, because it matches the empty string.
		return new AlternationExpression(this, expression);
	}
	
	/**
	 * A NullExpression on the right is dropped here; NullExpression overrides this method for the
	 * left side.
	 */
	public RegularExpression concatenateWith(RegularExpression expression) {
		if (expression instanceof NullExpression) {
			return this;
		}
		
		return ConcatenationExpression.concatenate(this, expression);
	}

	public String synthesizeMatchingString() {
		StringBuffer buffer = new StringBuffer();
		synthesizeMatchingStringOn(buffer);
		return buffer.toString();
	}

	public String synthesizeNonMatchingString() {
		StringBuffer buffer = new StringBuffer();
		synthesizeNonMatchingStringOn(buffer);
		return buffer.toString();
	}

	public abstract void accept(RegularExpressionProcessor processor);

	protected abstract void printOn(StringBuffer buffer);

	protected abstract void synthesizeMatchingStringOn(StringBuffer buffer);

	protected abstract void synthesizeNonMatchingStringOn(StringBuffer buffer);
	
	/**
	 * Returns the next char code, e.g. 'a' gives 'b'; the last code 0xffff maps to 0x7e instead of
	 * wrapping round to 0.
	 */
	protected char charOtherThan(char character) {
		if (character == (char)0xffff) {
			return (char)0x7e;
		}
		
		return (char)(character + 1);
	}
}
