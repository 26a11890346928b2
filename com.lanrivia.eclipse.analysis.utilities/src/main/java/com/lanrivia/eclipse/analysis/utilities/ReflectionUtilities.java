package com.lanrivia.eclipse.analysis.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtilities
{
	private ReflectionUtilities()
	{
		super();
	}
	
	/**
	 * Finds the specified 'method' in the provided 'object'. If the method cannot be found
	 * directly, it will be searched in the super classes. 
	 *  
	 * @param object the object from which to return the method 'methodName'.
	 * @param methodName the name of the method to be returned.
	 */
	public static Method findMethod(Object object, String methodName)
						throws NoSuchMethodException
	{
		NoSuchMethodException error = null;
		// The search starts at the runtime class and climbs to Object, so private and protected
		// declared methods are found too.
		Class<?> classCursor = object.getClass();
		Class<?>[] parameterTypes = null;
		parameterTypes = new Class<?>[0];

		while (classCursor != null)
		{
			Method method = null;
			try
			{
				// Only no-argument methods match, because the parameter type array is empty.
				method = classCursor.getDeclaredMethod(methodName, parameterTypes);
				if (method != null)
				{
					return method;
			}
			}
			catch (NoSuchMethodException e)
			{
				// if a NoSuchMethodException is thrown here, we keep the exception
				// and look in the superclass for the method
				if (error == null)
				{
					error= e;
				}
			}
			classCursor = classCursor.getSuperclass();
		}
		// The exception from the most derived class is rethrown, not the one from Object.
		if (error != null)
		{
			throw error;
		}
		throw new NoSuchMethodException(methodName); // this will not be reached
	}
	
	/**
	 * Invoke the specified method in the object.
	 * 
	 * @param object the object from which to return the method 'methodName'.
	 * @param methodName the name of the method to be invoked.
	 * @return the value returned by the method
	 */
	public static Object invokeMethod(Object object, String methodName)
		throws IllegalAccessException, IllegalArgumentException,
		InvocationTargetException, NoSuchMethodException
	{
		Method m = findMethod(object, methodName);
		
		// setAccessible is not called, so invoking a method that is not accessible from here
		// throws IllegalAccessException.
		return m.invoke(object);
	}
}
