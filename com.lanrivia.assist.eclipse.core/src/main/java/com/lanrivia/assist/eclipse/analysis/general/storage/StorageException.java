package com.lanrivia.assist.eclipse.analysis.general.storage;

/**
 * Signals that a stored item could not be read, written or copied.
 */
public class StorageException extends Exception
{
	public StorageException(String message)
	{
		super(message);
	}

	public StorageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
