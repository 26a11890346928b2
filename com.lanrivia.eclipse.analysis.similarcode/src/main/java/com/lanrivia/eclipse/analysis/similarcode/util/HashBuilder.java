/*
 * Incremental hash: append characters or strings, read the value, and reset to start over.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

public interface HashBuilder
{
	public void append(String source);

	public void append(char source);

	public int getHashValue();

	public void reset();
}
