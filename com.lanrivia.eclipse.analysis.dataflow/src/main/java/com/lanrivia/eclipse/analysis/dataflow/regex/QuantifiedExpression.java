/*
 * Wraps one subexpression with a repeat count range and a greedy, reluctant or possessive mode,
 * and prints it in the usual quantifier syntax. A maximum of UNBOUNDED (-1) means no upper limit.
 * Sample strings use only the minimum count, so they stay short.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class QuantifiedExpression extends RegularExpression {
	private RegularExpression expression;
	private int minimumCount;
	private int maximumCount;
	/**
	 * One of the MODE_ constants; it selects the suffix printed after the count.
	 */
	private int mode;

	public static final int UNBOUNDED = -1;

	public static final int MODE_GREEDY = 0;
	public static final int MODE_RELUCTANT = 1;
	public static final int MODE_POSSESSIVE = 2;

	/**
	 * Shared instance that repeats CharacterClassExpression.ANY zero or more times, greedily, so
	 * it prints as that class followed by '*'.
	 */
	public static final QuantifiedExpression ANY =
		new QuantifiedExpression(CharacterClassExpression.ANY, 0, QuantifiedExpression.MODE_GREEDY);

	/**
	 * Only the minimum is checked here; the maximum is set to UNBOUNDED and the mode is stored as
	 * given.
	 */
	public QuantifiedExpression(
		RegularExpression expression,
		int minimumCount,
		int mode) {
		super();

		if (minimumCount < 0) {
			throw new IllegalArgumentException("Invalid minimum count: " + minimumCount);
		}

		this.expression = expression;
		this.minimumCount = minimumCount;
		this.maximumCount = QuantifiedExpression.UNBOUNDED;
		this.mode = mode;
	}

	public QuantifiedExpression(
		RegularExpression expression,
		int minimumCount,
		int maximumCount,
		int mode) {
		super();

		if (minimumCount < 0) {
			throw new IllegalArgumentException("Invalid minimum count: " + minimumCount);
		}

		// UNBOUNDED is exempt because -1 is below any valid minimum; for example min 3, max 2 is
		// rejected while min 3, max -1 is accepted.
		if (maximumCount < minimumCount && maximumCount != QuantifiedExpression.UNBOUNDED) {
			throw new IllegalArgumentException("Invalid maximum count: " + maximumCount);
		}

		if (mode < QuantifiedExpression.MODE_GREEDY || mode > QuantifiedExpression.MODE_POSSESSIVE) {
			throw new IllegalArgumentException("Invalid mode: " + mode);
		}

		this.expression = expression;
		this.minimumCount = minimumCount;
		this.maximumCount = maximumCount;
		this.mode = mode;
	}

	public RegularExpression getExpression() {
		return this.expression;
	}

	public int getMinimumCount() {
		return this.minimumCount;
	}

	public int getMaximumCount() {
		return this.maximumCount;
	}

	public int getMode() {
		return this.mode;
	}

	public void accept(RegularExpressionProcessor visitor) {
		visitor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		this.expression.printOn(buffer);

		// The three short forms are tried first; other ranges use braces, e.g. min 2 max 5 gives
		// {2,5}, min 3 max 3 gives {3}, and min 2 unbounded gives {2,}.
		if (this.minimumCount == 0 && this.maximumCount == QuantifiedExpression.UNBOUNDED) {
			buffer.append('*');
		} else if (this.minimumCount == 0 && this.maximumCount == 1) {
			buffer.append('?');
		} else if (this.minimumCount == 1 && this.maximumCount == QuantifiedExpression.UNBOUNDED) {
			buffer.append('+');
		} else {
			buffer.append('{');
			buffer.append(this.minimumCount);
			if (this.minimumCount != this.maximumCount) {
				buffer.append(',');
				if (this.maximumCount != QuantifiedExpression.UNBOUNDED) {
					buffer.append(this.maximumCount);
				}
			}
			buffer.append('}');
		}

		// The mode suffix follows the count, so a reluctant star prints as *? and a possessive
		// plus as ++.
		if (this.mode == QuantifiedExpression.MODE_RELUCTANT) {
			buffer.append('?');
		} else if (this.mode == QuantifiedExpression.MODE_POSSESSIVE) {
			buffer.append('+');
		}
	}

	/**
	 * Repeats the child's matching sample minimumCount times; with a minimum of 0 the result is
	 * empty.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		for (int i = 0; i < this.minimumCount; ++i) {
			this.expression.synthesizeMatchingStringOn(buffer);
		}
	}

	/**
	 * Writes one non-matching sample of the child, whatever the counts are.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		this.expression.synthesizeNonMatchingStringOn(buffer);
	}
}
