/*
 * Helpers over the JDT Java model for type questions. Names are resolved relative to a context
 * type, and the project lookup of the raw name serves as a fallback. The subtype check climbs the
 * superclass and interface names through that resolver recursively. Two predicates report type
 * parameters and the implicit no-argument constructor, mapping model failures to false.
 */
package com.lanrivia.eclipse.analysis.utilities.jdt;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.Modifier;

public class ITypeUtilities
{
	
	private ITypeUtilities()
	{
		// It's not legal to construct this class since it will only contain utility methods
	}

	public static IType findType(IType context, String name) throws JavaModelException
	{
		if (context == null || name == null)
		{
			return null;
		}

		IJavaProject javaProject = context.getJavaProject();

		// resolveType may give several candidate package and type-name pairs, or null; the first
		// candidate that the project can find wins.
		String[][] resolvedTypeNames = context.resolveType(name);
		if (resolvedTypeNames != null)
		{
			for (int i = 0; i < resolvedTypeNames.length; ++i)
			{
				IType resolvedType = javaProject.findType(Signature.toQualifiedName(resolvedTypeNames[i]));
				if (resolvedType != null)
				{
					return resolvedType;
				}
			}
		}

		// Falls back to the name as given, which covers a name that is already qualified or that
		// the context cannot resolve.
		return javaProject.findType(name);
	}
	
	/**
	 * Failure to read the type from the model counts as not parameterized.
	 */
	public static boolean isParameterizedType(IType type)
	{
		try
		{
			ITypeParameter [] typeParameters = type.getTypeParameters();
			if (typeParameters != null && typeParameters.length > 0)
			{
				return true;
			}
		}
		catch (JavaModelException ex)
		{
			// Treated as not parameterized
		}
		
		return false;
	}
	
	public static boolean isTypeOrSubtype(IType type, IType superclass) throws JavaModelException
	{
		if (type == null || superclass == null)
		{
			return false;
		}

		// Types are compared by handle identifier rather than by object identity.
		if (type.getHandleIdentifier().equals(superclass.getHandleIdentifier()))
		{
			return true;
		}

		// With no superclass the name is null, so findType returns null and this branch ends the
		// recursion with false.
		IType superType = ITypeUtilities.findType(type, type.getSuperclassName());
		if (isTypeOrSubtype(superType, superclass))
		{
			return true;
		}

		String [] interfaceNames = type.getSuperInterfaceNames();
		for (int i = 0; i < interfaceNames.length; ++i)
		{
			superType = ITypeUtilities.findType(type, interfaceNames[i]);
			if (isTypeOrSubtype(superType, superclass))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only for a concrete class with no constructor declared, which gets the
	 * compiler-supplied one. A declared no-argument constructor still gives false, and so does any
	 * exception.
	 */
	public static boolean hasDefaultContructor(IType type)
	{
		try
		{
			if (type.isInterface())
			{
				return false;
			}
			else if (Modifier.isAbstract(type.getFlags()))
			{
				return false;
			}
			else if (type.isAnnotation())
			{
				return false;
			}
			else if (type.isEnum())
			{
				return false;
			}
			
			IMethod [] methods = type.getMethods();
			for (int i = 0; i < methods.length; ++i)
			{
				if (methods[i].isConstructor())
				{
					return false;
				}
			}
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
