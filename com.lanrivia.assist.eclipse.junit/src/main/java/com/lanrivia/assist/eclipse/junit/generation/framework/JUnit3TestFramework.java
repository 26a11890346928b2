/*
 * Singleton descriptor for JUnit 3. Its marker type lets the framework manager detect JUnit 3 on a
 * project's classpath, and it keeps the default that any project can use it.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

/**
 * JUnit 3: test classes extend junit.framework.TestCase.
 */
public class JUnit3TestFramework extends JavaTestFramework
{
    private static final JUnit3TestFramework INSTANCE = new JUnit3TestFramework();

    public static JUnit3TestFramework getInstance()
    {
        return INSTANCE;
    }

    private JUnit3TestFramework()
    {
    }

    public String getId()
    {
        return "junit3";
    }

    public String getName()
    {
        return "JUnit 3";
    }

    protected String getMarkerTypeName()
    {
        return "junit.framework.TestCase";
    }
}
