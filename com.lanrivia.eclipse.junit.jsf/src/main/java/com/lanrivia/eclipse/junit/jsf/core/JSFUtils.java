/*
 * Holds the JSF plugin id and version constants, and infers a project's JSF version from the
 * methods that javax.faces.application.Application declares.
 */
package com.lanrivia.eclipse.junit.jsf.core;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class JSFUtils
{

	public static final String JSF_PLUGIN_ID = "com.lanrivia.eclipse.junit.jsf"; //$NON-NLS-1$
	
	public static final double JSF_VERSION_NONE = 0.0;
	public static final double JSF_VERSION_1_1 = 1.1;
	public static final double JSF_VERSION_1_2 = 1.2;
	public static final double JSF_VERSION_2_0 = 2.0;
	
	private JSFUtils() {}

	/**
	 * Probes in order. No Application type gives 0.0, and no getExpressionFactory() gives 1.1.
	 * getExpressionFactory() without getResourceHandler() gives 1.2, and both methods give 2.0. A
	 * JavaModelException also gives 0.0. Doubles let callers compare, for example version >=
	 * JSF_VERSION_1_2.
	 */
	public static double getJSJFVersion(IJavaProject jProject)
	{

		IType targetType;
		IMethod method;
		try
		{
			targetType = jProject.findType("javax.faces.application.Application"); //$NON-NLS-1$
			if (targetType != null && targetType.exists())
			{
				method = targetType.getMethod("getExpressionFactory", new String[0]); //$NON-NLS-1$
				if (method == null || !method.exists())
				{
					return JSF_VERSION_1_1;
				}
				
				method = targetType.getMethod("getResourceHandler", new String[0]); //$NON-NLS-1$
				if (method == null || !method.exists())
					return JSF_VERSION_1_2;
				else
					return JSF_VERSION_2_0;
			}
			else
				return JSF_VERSION_NONE;
		}
		catch (JavaModelException e)
		{
			return JSF_VERSION_NONE;
		}

	}
	
}
