/*
 * Singleton descriptor for JUnit 4, detected through the org.junit.Test marker and restricted to
 * projects whose source level allows annotations.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * JUnit 4: test methods are annotated with org.junit.Test, so the project needs Java 5 or later.
 */
public class JUnit4TestFramework extends JavaTestFramework
{
    private static final JUnit4TestFramework INSTANCE = new JUnit4TestFramework();

    public static JUnit4TestFramework getInstance()
    {
        return INSTANCE;
    }

    private JUnit4TestFramework()
    {
    }

    public String getId()
    {
        return "junit4";
    }

    public String getName()
    {
        return "JUnit 4";
    }

    protected String getMarkerTypeName()
    {
        return "org.junit.Test";
    }

    public boolean canBeUsedIn(IJavaProject project)
    {
        // The second argument makes the lookup inherit workspace settings. A source level of 1.5
        // or higher passes, so 1.4 fails.
        return JavaCore.compareJavaVersions(project.getOption(JavaCore.COMPILER_SOURCE, true), JavaCore.VERSION_1_5) >= 0;
    }
}
