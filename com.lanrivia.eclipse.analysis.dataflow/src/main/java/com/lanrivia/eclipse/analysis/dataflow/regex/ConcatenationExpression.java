/*
 * Represents a sequence of sub-expressions that is kept flat. The static concatenate methods and
 * concatenateWith inline the parts of any ConcatenationExpression they receive and drop
 * NullExpression, so the private constructor is only reached with at least one element. Printing
 * and matching synthesis visit the parts in order, while a non-matching string comes from the
 * first part alone.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

import java.util.ArrayList;

/**
 * Models a concatenation of sub-expressions.
 */
public class ConcatenationExpression extends RegularExpression {
	private RegularExpression[] expressions;

	/**
	 * Private so that every instance comes from the flattening methods below.
	 */
	private ConcatenationExpression(RegularExpression[] expressions) {
		this.expressions = expressions;
	}
	
	/**
	 * Example: concatenate(a, [b, c]) yields [a, b, c], and concatenate(a, a NullExpression)
	 * returns a itself. If both arguments are NullExpression, the first one is returned.
	 */
	public static RegularExpression concatenate(RegularExpression firstExpression, RegularExpression secondExpression) {
		if (secondExpression instanceof NullExpression)
			return firstExpression;
		if (firstExpression instanceof NullExpression)
			return secondExpression;
		
		ArrayList expressionList = new ArrayList();
		if (firstExpression instanceof ConcatenationExpression) {
			RegularExpression[] expressions = ((ConcatenationExpression) firstExpression).expressions;
			for (int i = 0; i < expressions.length; i++)
				expressionList.add(expressions[i]);
		} else {
			expressionList.add(firstExpression);		
		}

		if (secondExpression instanceof ConcatenationExpression) {
			RegularExpression[] expressions = ((ConcatenationExpression) secondExpression).expressions;
			for (int i = 0; i < expressions.length; i++) {
				expressionList.add(expressions[i]);
			}
		} else {
			expressionList.add(secondExpression);
		}
		return new ConcatenationExpression((RegularExpression[])expressionList.toArray(new RegularExpression[expressionList.size()]));
	}
	
	/**
	 * Flattens one level per element and skips NullExpression; for example, [a, a NullExpression,
	 * [b, c]] gives [a, b, c]. A single remaining part is still wrapped, while an empty or
	 * all-NullExpression array yields NullExpression.DEFAULT.
	 */
	public static RegularExpression concatenate(RegularExpression[] expressions) {
		ArrayList expressionList = new ArrayList();
		for (int i = 0; i < expressions.length; i++) {
			RegularExpression expression = expressions[i];
			if (expression instanceof ConcatenationExpression) {
				RegularExpression[] subExpressions = ((ConcatenationExpression) expression).expressions;
				for (int j = 0; j < subExpressions.length; j++)
					expressionList.add(subExpressions[j]);
			} else {
				if (expression instanceof NullExpression) 
					continue;
				expressionList.add(expression);
			}
		}
		
		if (expressionList.isEmpty())
			return NullExpression.DEFAULT;
		
		return new ConcatenationExpression((RegularExpression[])expressionList.toArray(new RegularExpression[expressionList.size()]));
	}
	
	/**
	 * Returns the internal array itself, so writing to it changes this expression.
	 */
	public RegularExpression[] getExpressions() {
		return expressions;
	}
	
	public RegularExpression concatenateWith(RegularExpression expression) {
		if (expression instanceof NullExpression)
			return this;
		
		// A concatenation argument is merged element by element so the result stays flat; for
		// example, [a, b] with [c, d] gives [a, b, c, d].
		if (expression instanceof ConcatenationExpression) {
			ArrayList expressionList = new ArrayList();
			for (int i = 0; i < expressions.length; i++)
				expressionList.add(expressions[i]);
			RegularExpression[] otherExpressions = ((ConcatenationExpression) expression).expressions;
			for (int i = 0; i < otherExpressions.length; i++)
				expressionList.add(otherExpressions[i]);
			return new ConcatenationExpression((RegularExpression[])expressionList.toArray(new RegularExpression[expressionList.size()]));
		}
		
		int expressionCount = expressions.length;
		RegularExpression[] newExpressions = new RegularExpression[expressionCount + 1];
		System.arraycopy(expressions, 0, newExpressions, 0, expressionCount);
		newExpressions[expressionCount] = expression;
		return new ConcatenationExpression(newExpressions);
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		for (int i = 0; i < expressions.length; i++)
			expressions[i].printOn(buffer);
	}
	
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		for (int i = 0; i < expressions.length; i++)
			expressions[i].synthesizeMatchingStringOn(buffer);
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		// The array always holds at least one element, so index 0 exists; the remaining parts add
		// no output here.
		expressions[0].synthesizeNonMatchingStringOn(buffer);
	}
}
