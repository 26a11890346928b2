/*
 * Read-only contract for two totals: matches and sequences.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

public interface SimilarCodeCounts
{
	public int getMatchCount();

	public int getSequenceCount();
}
