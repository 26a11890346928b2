package com.lanrivia.assist.eclipse.junit.generation.framework;

import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.CharOperation;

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
     * Returns whether the framework is already on the classpath of the specified project. A marker
     * type that the library's access rules forbid does not count: JDT's JUnit 3 container holds the
     * JUnit 4 jar with only junit/ accessible.
     */
    public boolean isPresentIn(IJavaProject project)
    {
        try
        {
            IType type = project.findType(getMarkerTypeName());
            if (type == null || !type.exists()) return false;
            IPackageFragmentRoot root = (IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
            IAccessRule[] rules = root.getResolvedClasspathEntry().getAccessRules();
            char[] path = getMarkerTypeName().replace('.', '/').toCharArray();
            for (int i = 0; i < rules.length; i++)
            {
                if (CharOperation.pathMatch(rules[i].getPattern().toString().toCharArray(), path, true, '/'))
                    return rules[i].getKind() != IAccessRule.K_NON_ACCESSIBLE;
            }
            return true;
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
