package com.lanrivia.eclipse.analysis.indexer.exceptions;

/**
 * Carries an {@link IndexRequestFailed} through code that cannot throw checked exceptions.
 */
public class IndexRequestFailedUnchecked extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public IndexRequestFailedUnchecked(IndexRequestFailed cause)
	{
		super(cause);
	}

	public IndexRequestFailed unwrap()
	{
		return (IndexRequestFailed) getCause();
	}
}
