/*
 * Mutable pair of match and sequence totals. It starts at zero or at given values, and add
 * accumulates other counts into it.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

public class RawSimilarCodeCounts implements SimilarCodeCounts
{
	private int	matchCount		= 0;
	private int	sequenceCount	= 0;

	public RawSimilarCodeCounts()
	{}

	public RawSimilarCodeCounts(int matchCount, int sequenceCount)
	{
		this.matchCount = matchCount;
		this.sequenceCount = sequenceCount;
	}

	/**
	 * Adds both of the other object's totals into this one, in place.
	 */
	public void add(SimilarCodeCounts counts)
	{
		matchCount = matchCount + counts.getMatchCount();
		sequenceCount = sequenceCount + counts.getSequenceCount();
	}

	public int getMatchCount()
	{
		return matchCount;
	}

	public int getSequenceCount()
	{
		return sequenceCount;
	}
}
