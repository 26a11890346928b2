package com.lanrivia.assist.eclipse.ant;

/**
 * This file defines common Ant constants for the CodePro Ant plug-in.
 *
 */
public interface CodeProAntConstants
{
	/**
	 * Ant property name for the workspace root directory.
	 */
   public static final String WORKSPACE_PROPERTY_NAME =
	   "eclipse.workspace.root"; //$NON-NLS-1$

	/**
	 * Older Ant property name for the workspace root directory.
	 */
   public static final String WORKSPACE_PROPERTY_NAME_OLD = "workspace";
												//$NON-NLS-1$ 
	/**
	 * Ant property prefix for a workspace project's root.
	 */
   public static final String PROJECT_PROPERTY_NAME_PREFIX =
	   "eclipse.project."; //$NON-NLS-1$

	/**
	 * Ant property suffix for a workspace project's root.
	 */
   public static final String ROOT_PROPERTY_NAME_SUFFIX = ".root"; //$NON-NLS-1$

	/**
	 * Ant property name prefix for a workspace classpath variable.
	 */
   public static final String CLASSPATH_VARIABLE_PROPTERY_NAME_PREFIX =
	   "eclipse.classpath.variable."; //$NON-NLS-1$
}
