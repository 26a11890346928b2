/*
 * Singleton descriptor for EasyMock 1; its id, display name, shipped jar and marker type drive the
 * shared EasyMock install logic.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

/**
 * EasyMock 1, for projects that compile for Java 1.4 or earlier.
 */
public class EasyMock1TestFrameworkExtension extends EasyMockTestFrameworkExtension
{
    private static final EasyMock1TestFrameworkExtension INSTANCE = new EasyMock1TestFrameworkExtension();

    public static EasyMock1TestFrameworkExtension getInstance()
    {
        return INSTANCE;
    }

    private EasyMock1TestFrameworkExtension()
    {
    }

    public String getId()
    {
        return "easymock1";
    }

    public String getName()
    {
        return "EasyMock 1";
    }

    protected String getJarName()
    {
        return "easymock-1.2_Java1.3.jar";
    }

    protected String getMarkerType()
    {
        // MockControl marks the EasyMock 1 API; its presence on the build path counts as fully
        // installed.
        return "org.easymock.MockControl";
    }
}
