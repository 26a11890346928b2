package com.lanrivia.assist.eclipse.junit.execution.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Provides additional reflection support to Java's Class.
 */
public class ReflectClass
{
	private Class clazz;

	/**
	 * Atempts create a ReflectClass to aid in the reflective use of a class.
	 * You can still use all of the generic reflection methods defined by Jave's Class
	 * by using getReflectClass().
	 *
	 * @param className The canonical name of the class.
	 * @return An initialized ReflectClass or null if the class could not be found.
	 */
	public static ReflectClass createReflectClass(String className)
	{
		try
		{
			// Class.forName uses this class's loader and initializes the class. Only
			// ClassNotFoundException maps to null; linkage or initialization errors propagate.
			Class forClass = Class.forName(className);
			return createReflectClass(forClass);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Creates a ReflectClass to aid in the reflective use of a class.
	 * You can still use all of the generic reflection methods defined by Jave's Class
	 * by using getReflectClass().
	 *
	 * @param clazz The class to provide additional reflection support to.
	 * @return An initialized ReflectClass.
	 */
	public static ReflectClass createReflectClass(Class clazz)
	{
		return new ReflectClass(clazz);
	}

	/*
	 * No public constructor, use the createReflectClass methods.
	 */
	ReflectClass(Class clazz)
	{
		if (clazz == null)
		{
			throw new IllegalArgumentException("Class parameter may not be null");
		}
		this.clazz = clazz;
	}

	/**
	 * The class this ReflectClass wraps.
	 *
	 * @return The class this represents.
	 */
	public Class getReflectClass()
	{
		return clazz;
	}

	/**
	 * Static invokation of a method with no args.
	 *
	 * @param methodName The name of the method.
	 */
	public Object invokeStatic(String methodName)
	{
		return invokeStaticVarArgs(methodName, null);
	}

	/**
	 * Static invokation of a method with one arg.
	 *
	 * @param methodName The name of the method.
	 * @param arg1 The first argument.
	 */
	public Object invokeStatic(String methodName, Object arg1)
	{
		return invokeStaticVarArgs(methodName, new Object[] { arg1 });
	}

	private static Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Static invokation of a method.
	 *
	 * @param methodName The name of the method.
	 * @param args The parameters for the method or null if there are no parameters.
	 */
	public Object invokeStaticVarArgs(String methodName, Object[] args)
	{
		if (args == null)
		{
			args = EMPTY_ARRAY;
		}
		// Methods match on name, staticness and argument count only, not on argument types. When
		// overloads share an arity, whichever is found first is used.
		Method method = lookupMethod(clazz, methodName, args, true);

		if (method == null)
		{
			throw new RuntimeException("Unable to locate method " + methodName);
		}
		try
		{
			// A null receiver is how Method.invoke calls a static method.
			return method.invoke(null, args);
		}
		catch (Throwable t)
		{
			// A method's own exception arrives as InvocationTargetException, which is not a
			// RuntimeException, so it surfaces wrapped in a RuntimeException.
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Recursively inspects a class and it's superclasses looking for a matching method.
	 *
	 * @param clazz The class to look in.
	 * @param methodName The method name.
	 * @param args The parameters for the method.
	 * @return The method found or null if none was found.
	 */
	static Method lookupMethod(Class clazz, String methodName, Object[] args, boolean isStatic)
	{
		// getDeclaredMethods includes private members but not inherited ones, hence the walk up
		// the superclass chain. Interfaces are not searched.
		Method[] methods = clazz.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			if (method.getName().equals(methodName) && 
				Modifier.isStatic(method.getModifiers()) == isStatic &&
				method.getParameterTypes().length == args.length)
			{
				try
				{
					// This makes private and package methods callable. If access is refused, the
					// method is still returned, and invoking it fails later with a wrapped
					// IllegalAccessException.
					if (!method.isAccessible())
					{
						method.setAccessible(true);
					}
				}
				catch (SecurityException e)
				{
				}
				return method;
			}
		}
		Class superClass = clazz.getSuperclass();

		// The chain ends at Object, or at once for interfaces and primitives, whose superclass is
		// null.
		return superClass == null ? null : lookupMethod(superClass, methodName, args, isStatic);
	}

	/**
	 * Recursively inspects a class and it's superclasses looking for a matching field.
	 *
	 * @param clazz The class to look in.
	 * @param fieldName The field name.
	 * @return The field found or null if none was found.
	 */
	static Field lookupField(Class clazz, String fieldName, boolean isStatic)
	{
		Field field;

		try 
		{
			field = clazz.getDeclaredField(fieldName);
		}
		catch (SecurityException e) 
		{
			// A security refusal ends the search with null instead of trying superclasses.
			return null;
		}
		catch (NoSuchFieldException e) 
		{
			// Static fields are looked up only in the given class. Instance lookups also search
			// the superclasses.
			if (isStatic)
			{
				return null;
			}
			return clazz.getSuperclass() == null ? null : lookupField(clazz.getSuperclass(), fieldName, isStatic);
		}
		try
		{
			if (!field.isAccessible())
			{
				field.setAccessible(true);
			}
		}
		catch (SecurityException e)
		{
		}
		return field;
	}
}
