/*
 * Wraps one sub-expression in parentheses. During either kind of synthesis it records the text
 * that its sub-expression appended, so back-references can reuse it.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models a capture group.
 */
public class CaptureGroup extends RegularExpression {
	private RegularExpression expression;
	/**
	 * Null until a synthesize method has run; each later run overwrites it.
	 */
	private String synthesizedString;

	public CaptureGroup(RegularExpression expression) {
		this.expression = expression;
	}

	public RegularExpression getExpression() {
		return expression;
	}
	
	public String getSynthesizedString() {
		return synthesizedString;
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		buffer.append('(');
		expression.printOn(buffer);
		buffer.append(')');
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		int previousLength = buffer.length();
		expression.synthesizeMatchingStringOn(buffer);
		// The substring from the old buffer length captures only this group's output; for example,
		// buffer "ab" plus "xy" gives previousLength 2 and the record "xy".
		synthesizedString = buffer.substring(previousLength);
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		int previousLength = buffer.length();
		expression.synthesizeNonMatchingStringOn(buffer);
		synthesizedString = buffer.substring(previousLength);
	}
}
