/*
 * Represents a regex alternation as an array of alternatives and walks that array to print or
 * synthesize. Printing puts '|' between the alternatives. A matching string comes from the first
 * alternative alone. A non-matching string is the non-matching output of each alternative, written
 * one after another in order.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models an alternation of sub-expressions.
 */
public class AlternationExpression extends RegularExpression {
	private RegularExpression[] expressions;

	public AlternationExpression(RegularExpression firstExpression, RegularExpression secondExpression) {
		this(new RegularExpression[] { firstExpression, secondExpression });
	}
	
	public AlternationExpression(RegularExpression[] expressions) {
		super();
		// The array is stored as given, not copied, so later writes to it change this expression.
		this.expressions = expressions;
	}
	
	public RegularExpression[] getExpressions() {
		return expressions;
	}
	
	/**
	 * Returns a new alternation with the expression appended and leaves this one unchanged. A
	 * NullExpression adds an empty alternative.
	 */
	public RegularExpression alternateWith(RegularExpression expression) {
		int expressionCount = expressions.length;
		RegularExpression[] newExpressions = new RegularExpression[expressionCount + 1];
		// Copying into a fresh array one slot longer keeps this instance unchanged; for example,
		// [a, b] plus c gives a new [a, b, c].
		System.arraycopy(expressions, 0, newExpressions, 0, expressionCount);
		newExpressions[expressionCount] = expression;
		return new AlternationExpression(newExpressions);
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		for (int i = 0; i < expressions.length; i++) {
			// The separator goes before every alternative except the first, so [a, b, c] prints as
			// a|b|c.
			if (i > 0)
				buffer.append('|');
			expressions[i].printOn(buffer);
		}
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		// Needs at least one alternative; with an empty array this index throws
		// ArrayIndexOutOfBoundsException.
		expressions[0].synthesizeMatchingStringOn(buffer);
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		for (int i = 0; i < expressions.length; i++)
			expressions[i].synthesizeNonMatchingStringOn(buffer);
	}
}
