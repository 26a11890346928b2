package com.lanrivia.assist.eclipse.junit.execution.util;

/**
 * A checked exception that carries the JVM's free-memory reading taken when it was created.
 */
public class InsufficientMemoryException
	extends Exception
{
	private long freeMemory;

	private static final long serialVersionUID = -4795190147464237169L;
	
	/**
	 * @param freeMemory The amount of free memory the JVM has when this exception is created.
	 */
	public InsufficientMemoryException(long freeMemory)
	{
		this.freeMemory = freeMemory;
	}

	/**
	 * @return The amount of free memory the JVM has when this exception is created.
	 */
	public long getFreeMemory()
	{
		return freeMemory;
	}

}
