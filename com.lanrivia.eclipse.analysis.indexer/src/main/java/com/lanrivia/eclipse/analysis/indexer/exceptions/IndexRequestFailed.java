package com.lanrivia.eclipse.analysis.indexer.exceptions;

/**
 * A contributor could not record what it found in the index.
 */
public class IndexRequestFailed extends Exception
{
	private static final long serialVersionUID = 1L;

	public IndexRequestFailed(String message)
	{
		super(message);
	}
}
