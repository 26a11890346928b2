package com.lanrivia.eclipse.analysis.utilities;

/**
 * Static helpers for classes that are named rather than loaded, so a caller need not depend on the
 * bundle that defines them.
 */
public class ClassUtilities
{
	private ClassUtilities()
	{
		super();
	}

	/**
	 * Answers whether the class is the named type or extends or implements it, directly or
	 * through its superclasses and interfaces.
	 */
	public static boolean isTypeOrSubtype(Class type, String typeName)
	{
		if (type == null)
		{
			return false;
		}
		if (type.getName().equals(typeName))
		{
			return true;
		}
		Class[] interfaces = type.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
		{
			if (isTypeOrSubtype(interfaces[i], typeName))
			{
				return true;
			}
		}
		return isTypeOrSubtype(type.getSuperclass(), typeName);
	}
}
