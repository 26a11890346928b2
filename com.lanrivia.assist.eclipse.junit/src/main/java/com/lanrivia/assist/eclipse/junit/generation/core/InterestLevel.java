package com.lanrivia.assist.eclipse.junit.generation.core;

/**
 * Higher values mean stronger interest. ResourceTestGenerationBid rejects anything outside
 * NO_INTEREST to HIGH_INTEREST, that is 0 to 2.
 */
public interface InterestLevel {

	/**
	 * Interest level indicating that no test generation should be performed.
	 */
	public static final int NO_INTEREST = 0;

	/**
	 * Interest level indicating that any test generation has relatively weak preference.
	 */
	public static final int MILD_INTEREST = 1;

	/**
	 * Interest level indicating that this test generation choice has high priority.
	 */
	public static final int HIGH_INTEREST = 2;
}
