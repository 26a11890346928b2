package com.lanrivia.eclipse.analysis.utilities;

import java.util.Arrays;

/**
 * Static helpers for arrays.
 */
public class ArrayUtilities
{
	private ArrayUtilities()
	{
		super();
	}

	/**
	 * Returns the elements from <code>start</code> up to, but not including, <code>end</code>.
	 */
	public static int[] copyOfRange(int[] array, int start, int end)
	{
		return Arrays.copyOfRange(array, start, end);
	}

	/**
	 * Returns the elements from <code>start</code> up to, but not including, <code>end</code>,
	 * in an array of the same component type.
	 */
	public static Object[] copyOfRange(Object[] array, int start, int end)
	{
		return Arrays.copyOfRange(array, start, end);
	}

	/**
	 * Returns the index of the first element equal to the object, or -1.
	 */
	public static int indexOf(Object[] array, Object object)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (object == null ? array[i] == null : object.equals(array[i]))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Answers whether the arrays hold equal elements in the same order; two <code>null</code>
	 * arrays are equal.
	 */
	public static boolean equals(Object[] first, Object[] second)
	{
		return Arrays.equals(first, second);
	}
}
