package com.lanrivia.assist.eclipse.junit.generation.framework;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A framework that generated tests are written for, such as JUnit 3 or JUnit 4. Its id names it
 * in the framework order preference.
 */
public abstract class JavaTestFramework
{
    public abstract String getId();

    public abstract String getName();

    /**
     * Returns the name of a type that is on the classpath of a project using this framework.
     */
    protected abstract String getMarkerTypeName();

    /**
     * Returns whether the framework can be used in the specified project (for example, JUnit 4
     * needs annotations, so Java 5 or later).
     */
    public boolean canBeUsedIn(IJavaProject project)
    {
        return true;
    }

    /**
     * Returns whether the framework is already on the classpath of the specified project.
     */
    public boolean isPresentIn(IJavaProject project)
    {
        try
        {
            IType type = project.findType(getMarkerTypeName());
            return type != null && type.exists();
        }
        catch (JavaModelException exception)
        {
            return false;
        }
    }

    public String toString()
    {
        return getName();
    }
}
