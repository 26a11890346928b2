package com.lanrivia.assist.eclipse.junit.execution.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Provides additional reflection support to Java's Object which is returned when you call
 * <code>getClass()</code> or when a method returns an <code>Object</code>.
 */
public class ReflectObject
{
	private Object object;
	private Class clazz;

	/**
	 * Creates a ReflectObject to aid in the reflective use of a object.
	 * You can still use all of the generic reflection methods defined by Jave's Object
	 * by using getReflectObject().
	 *
	 * @param object The object to provide additional reflection support to.
	 * @return An initialized ReflectObject.
	 */
	public static ReflectObject createReflectObject(Object object)
	{
		return new ReflectObject(object);
	}

	/*
	 * No public constructor, use the createReflectObject method.
	 */
	ReflectObject(Object reflectObject)
	{
		this.object = reflectObject;
		// Throws NullPointerException for a null object. The runtime class is used, so subclass
		// members are found.
		this.clazz = this.object.getClass();
	}

	/**
	 * The object this ReflectObject wraps.
	 *
	 * @return The object this represents.
	 */
	public Object getReflectObject()
	{
		return object;
	}

	/**
	 * Calls a method in this object with no args.
	 *
	 * @param methodName The name of the method.
	 * @return The result of the method.
	 */
	public Object invoke(String methodName)
	{
		return invokeVarArgs(methodName, null);
	}

	/**
	 * Calls a method in this object with one arg.
	 *
	 * @param methodName The name of the method.
	 * @param arg1 The first argument. 
	 * @return The result of the method.
	 */
	public Object invoke(String methodName, Object arg1)
	{
		return invokeVarArgs(methodName, new Object[] { arg1 });
	}

	/**
	 * Calls a method in this object with two args.
	 *
	 * @param methodName The name of the method.
	 * @param arg1 The first argument.
	 * @param arg2 The secondargument. 
	 * @return The result of the method.
	 */
	public Object invoke(String methodName, Object arg1, Object arg2)
	{
		return invokeVarArgs(methodName, new Object[] { arg1, arg2 });
	}

	private static Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Calls a method in this object.
	 *
	 * @param methodName The name of the method.
	 * @param args The parameters for the method or null if there are no parameters.
	 * @return The result of the method.
	 */
	public Object invokeVarArgs(String methodName, Object[] args)
	{
		if (args == null)
		{
			args = EMPTY_ARRAY;
		}
		// Only non-static methods match, so a static method of the same name and arity is skipped.
		Method method = ReflectClass.lookupMethod(clazz, methodName, args, false);

		if (method == null)
		{
			throw new RuntimeException("Unable to locate method " + methodName);
		}
		try
		{
			// Wrong argument types give IllegalArgumentException, which is rethrown unwrapped.
			// Exceptions thrown by the target method arrive wrapped.
			return method.invoke(object, args);
		}
		catch (Throwable t)
		{
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Sets a field in this object.
	 *
	 * @param fieldName The name of the field.
	 * @param value The new value for the field.
	 */
	public void setField(String fieldName, Object value)
	{
		// getDeclaredField does not filter on staticness, so a static field of this name in the
		// class or a superclass is also returned and set.
		Field field = ReflectClass.lookupField(clazz, fieldName, false);
		
		if (field == null)
		{
			throw new RuntimeException("Unable to locate field " + fieldName);
		}
		try
		{
			// Primitive fields take boxed values. A mismatched type throws
			// IllegalArgumentException, which propagates as is.
			field.set(object, value);
		}
		catch (Throwable t)
		{
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Returns the value of a field in this object.
	 *
	 * @param fieldName The name of the field.
	 * @return The value of the field.
	 */
	public Object getField(String fieldName)
	{
		Field field = ReflectClass.lookupField(clazz, fieldName, false);
		
		if (field == null)
		{
			throw new RuntimeException("Unable to locate field " + fieldName);
		}
		try
		{
			// Primitive field values come back boxed.
			return field.get(object);
		}
		catch (Throwable t)
		{
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

}
