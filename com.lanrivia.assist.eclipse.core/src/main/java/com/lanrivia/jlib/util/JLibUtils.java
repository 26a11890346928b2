package com.lanrivia.jlib.util;

import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements JLibConstants so this class and its subclasses, such as FormattingUtils, use the
 * constants unqualified.
 */
public class JLibUtils implements JLibConstants // IMPLEMENTS INTERFACE FOR CONSTANT ACCESS
{	
	/**
	 * Add all elements in the specified array to the specified collection.
	 * @param collection receiving the additions
	 * @param additionalElements to be added
	 */
	public static void addArrayElementsTo(Collection collection, Object[] additionalElements)
	{
		for (int i=0; i<additionalElements.length; i++)
			collection.add(additionalElements[i]);
	}

	/**
	 * Matches by identity and replaces only the first occurrence; an absent oldElement fails the
	 * parameter check.
	 */
	public static void replaceArrayElement(Object[] array, Object oldElement, Object newElement)
	{
		int index = indexOfArrayElement(array, oldElement);
		checkParameter("oldElement", index >= 0);
		array[index] = newElement;
	}
	
	/**
	 * Returns true if the specified element is found in the specified array.
	 */
	public static boolean arrayContainsElement(Object[] array, Object element)
	{
		if (indexOfArrayElement(array, element) >= 0)
			return true;
		return false;
	}

	/**
	 * Returns true if all of the specified elements are contained in the specified array.
	 */
	public static boolean arrayContainsAllElements(Object[] array, Object[] elements)
	{
		for (int i=0; i<elements.length; i++)
		{
			if (!arrayContainsElement(array, elements[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns the index of the specified element within the specified array or
	 * returns -1 if it is not found.
	 */
	public static int indexOfArrayElement(Object[] array, Object obj)
	{
		return indexOfArrayElement(array, obj, -1);
	}
	

	/**
	 * Returns the index of the specified element within the specified array
	 * using == (not equals()) to perform the comparison.
	 * Returns the specified defaultIfMissing value when element is not found. 
	 */
	public static int indexOfArrayElement(Object[] array, Object element, int defaultIfMissing)
	{
		checkParameter("array", array != null);
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == element)
			{
				return i;
			}
		}
		return defaultIfMissing;
	}

	/**
	 * Returns the index of the specified element within the specified array or
	 * returns -1 if it is not found.
	 */
	public static int indexOfEqualArrayElement(Object[] array, Object element)
	{
		return indexOfEqualArrayElement(array, element, -1);
	}
	
	/**
	 * Returns the index of the specified element within the specified array
	 * (uses the equals() operator to perform the comparison).
	 * Returns the specified defaultIfMissing value when element is not found. 
	 */
	public static int indexOfEqualArrayElement(Object[] array, Object element, int defaultIfMissing)
	{
		checkParameter("array", array != null);
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == null && element == null)
			{
				return i;
			}
			else if  (array[i] != null && element != null && array[i].equals(element))
			{
				return i;
			}
		}
		return defaultIfMissing;
	}
	
	/**
	 * Returns true when the specified element is found in the specified array (using a equals() comparison).
	 */
	public static boolean arrayContainsEqualElement(Object[] array, Object element)
	{
		checkParameterArrayNoNulls("array", array);
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].equals(element))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Elements are compared and added as they are; insertIndex must lie in 0..array.length.
	 */
	public static List createListAppending(Object[] array, Object additionalElement)
	{
		return createListInserting(array, array.length, additionalElement);
	}

	public static List createListInserting(Object[] array, int insertIndex, Object additionalElement)
	{
		List newList = new ArrayList(array.length + 1);
		addArrayElementsTo(newList, array);
		newList.add(insertIndex, additionalElement);
		return newList;
	}

	/**
	 * The new array keeps the source's runtime component type, so an obj of another type raises
	 * ArrayStoreException.
	 */
	public static Object[] createArrayAppending(Object[] array, Object obj)
	{
		Object[] newArray = createResizedArray(array, array.length + 1);
		System.arraycopy(array, 0, newArray, 0, array.length);
		newArray[array.length] = obj;
		return newArray;
	}

	/**
	 * index must lie in 0..array.length.
	 */
	public static Object[] createArrayInserting(Object[] array, int index, Object obj)
	{
		Object[] newArray = createResizedArray(array, array.length + 1);
		System.arraycopy(array, 0, newArray, 0, index);
		newArray[index] = obj;
		System.arraycopy(array, index, newArray, index + 1, array.length - index);
		return newArray;
	}

	/**
	 * index must lie in 0..array.length-1.
	 */
	public static Object[] createArrayRemoving(Object[] array, int index)
	{
		Object[] newArray = createResizedArray(array, array.length - 1);
		System.arraycopy(array, 0, newArray, 0, index);
		System.arraycopy(array, index + 1, newArray, index, newArray.length - index);
		return newArray;
	}
	
		
	/**
	 * Uses the runtime component type, so a String[] input yields a String[] result.
	 */
	private static Object[] createResizedArray(Object[] sourceArray, int newLength)
	{
		return (Object[])Array.newInstance(sourceArray.getClass().getComponentType(), newLength);
	}

	/**
	 * Drops only the first element identical to exclude; fails the parameter check when none is
	 * found.
	 */
	public static List createListRemoving(Object[] array, Object exclude)
	{
		// Create a new list containing one less element
		List newList = new ArrayList(array.length - 1);
		boolean searching = true;
		for (int i=0; i<array.length; i++)
		{
			Object obj = array[i];
			if (searching && obj == exclude)
			{
				searching = false;
				continue; // OK, this is the one to skip
			}
			newList.add(obj);
		}
		checkParameter("toBeRemoved", !searching);
		return newList;
	}

	
	public static void checkParameter(String paramName, boolean tester, Object parameterValue)
	{
		if (!tester)
			logAndThrow(new IllegalArgumentException(
					"Parameter check failed: '" + paramName + "': value was '" + parameterValue + "'"));
	}
	
	public static void checkParameter(String paramName, boolean tester)
	{
		if (!tester)
			logAndThrow(new IllegalArgumentException(
					"Parameter check failed: '" + paramName + "'"));
	}

	public static void checkState(String stateName, boolean tester)
	{
		if (!tester)
			logAndThrow(new IllegalStateException("JLibUtils.checkState failed:" + stateName));
	}
	
	public static void checkParameterArrayNoNulls(String paramName, Object[] array)
	{
		checkParameter(paramName, array != null);
		for (int i=0; i<array.length; i++)
		{
			Object element = array[i];
			if (element == null)
				logAndThrow(new IllegalArgumentException(
						"JLibUtils.checkParameterArrayNoNulls failed:" + paramName + "[" + i + "] is null"));
		}
		
	}

	public static void checkParameterArrayNotEmptyNoNulls(String paramName, Object[] array)
	{
		checkParameterArrayNoNulls(paramName, array);
		checkParameter(paramName, array.length != 0);
	}
	
	/**
	 * Logs before throwing, so the failure is recorded even if the caller catches it.
	 */
	private static void logAndThrow(RuntimeException ex)
	{
		Logger.log(ex.getMessage(), ex);
		throw ex;
	}
	
	/**
	 * Converts interruption into an unchecked, logged exception.
	 */
	public static void threadSleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (InterruptedException ex)
		{
			throw new LoggedRuntimeException("Unexpected interruption while sleeping", ex);
		}		
	}
	
	/**
	 * Interned strings with equal contents are the same instance, so they can be compared with ==.
	 */
	public static String makeUniqueString(String string)
	{
		// Internalize string to allow instance comparison for strings
        return string.intern();
	}
	
	public static boolean derekMessage(String message)
	{
		System.out.println("MorganDebug: " + message);
		return true;
	}	

	public static boolean derekLogMessage(String message)
	{
		derekMessage(message);
		Logger.log("MorganDebug: " + message, new Throwable());
		return true;
	}	

}
