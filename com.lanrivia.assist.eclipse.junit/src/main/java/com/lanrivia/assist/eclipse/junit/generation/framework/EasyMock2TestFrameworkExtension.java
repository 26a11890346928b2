/*
 * Singleton descriptor for EasyMock 2, supplying the id, name, shipped jar and marker type that
 * the shared EasyMock install logic uses.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

/**
 * EasyMock 2, for projects that compile for Java 5 or later.
 */
public class EasyMock2TestFrameworkExtension extends EasyMockTestFrameworkExtension
{
    private static final EasyMock2TestFrameworkExtension INSTANCE = new EasyMock2TestFrameworkExtension();

    public static EasyMock2TestFrameworkExtension getInstance()
    {
        return INSTANCE;
    }

    private EasyMock2TestFrameworkExtension()
    {
    }

    public String getId()
    {
        return "easymock2";
    }

    public String getName()
    {
        return "EasyMock 2";
    }

    protected String getJarName()
    {
        return "easymock-2.4.jar";
    }

    protected String getMarkerType()
    {
        // The EasyMock class is looked up in the project to decide whether this version is already
        // installed.
        return "org.easymock.EasyMock";
    }
}
