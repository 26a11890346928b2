/*
 * Walks an object array from index 0 to its end as an Enumeration; nextElement returns the element
 * at the cursor, then advances it, and throws once all are returned.
 */
package com.lanrivia.jlib.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ArrayEnumeration implements Enumeration
{
	protected Object [] array;
	protected int index;

	public ArrayEnumeration(Object[] array)
	{
		this.array = array;
		this.index = 0;
	}

	public boolean hasMoreElements()
	{
		if (index < array.length)
		{
			return true;
		}
		return false;
	}

	public Object nextElement() throws NoSuchElementException
	{
		if (index >= array.length)
		{
			throw new NoSuchElementException();
		}
		return array[index++];
	}
}
