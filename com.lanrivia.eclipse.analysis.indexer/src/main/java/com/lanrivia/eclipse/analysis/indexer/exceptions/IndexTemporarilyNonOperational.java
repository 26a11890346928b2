package com.lanrivia.eclipse.analysis.indexer.exceptions;

/**
 * The index cannot answer now, for example because the workspace or the Java model failed.
 */
public class IndexTemporarilyNonOperational extends Exception
{
	private static final long serialVersionUID = 1L;

	public IndexTemporarilyNonOperational(Throwable cause)
	{
		super(cause);
	}
}
