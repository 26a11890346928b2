/*
 * Checks how the shared framework manager picks a test framework and a mock library for a project.
 * Three new projects differ only in compliance level and classpath containers. The test expects
 * JUnit 4 for a level 17 project, and JUnit 3 for a 1.4 project, for a project with the JUnit 3
 * container, and for the modern project when the ejb3unit extension is passed. The mock library
 * follows the same split: EasyMock 1 for the 1.4 project and EasyMock 2 for the modern one.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertSame;

import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock2TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit4TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;

import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;

/** Which framework and which mock library generated tests use in a project. */
public class FrameworkManagerTest
{
    /**
     * The manager is a singleton, and each assertSame below compares against framework singletons,
     * so identity rather than equality is tested.
     */
    private final JavaTestFrameworkManager manager = JavaTestFrameworkManager.getInstance();

    @Test
    public void frameworkComesFromProjectThenExtensionsThenPreferredOrder() throws Exception
    {
        IJavaProject modern = TestProjects.create("Modern", "17");
        IJavaProject old = TestProjects.create("Old", "1.4");
        // Same compliance as modern and only the JUnit 3 container added, so the JUnit 3 result
        // for this project comes from the classpath alone.
        IJavaProject withJUnit3 = TestProjects.create("WithJUnit3", "17", "org.eclipse.jdt.junit.JUNIT_CONTAINER/3");

        assertSame(JUnit4TestFramework.getInstance(), manager.getFrameworkFor(modern));
        assertSame(JUnit3TestFramework.getInstance(), manager.getFrameworkFor(old));
        assertSame(JUnit3TestFramework.getInstance(), manager.getFrameworkFor(withJUnit3));
        // The ejb3unit extension outweighs the project's level 17 compliance, which on its own
        // gives JUnit 4.
        assertSame(JUnit3TestFramework.getInstance(),
            manager.getFrameworkFor(modern, new JavaTestFrameworkExtension[] { manager.getJavaTestFrameworkExtension("ejb3unit") }));
        // An empty extension array changes nothing: the result matches the one-argument call for
        // the same project.
        assertSame(JUnit4TestFramework.getInstance(), manager.getFrameworkFor(modern, JavaTestFrameworkExtension.EMPTY_ARRAY));

        assertSame(EasyMock1TestFrameworkExtension.getInstance(), manager.getMockFrameWorkExtensionFor(old));
        assertSame(EasyMock2TestFrameworkExtension.getInstance(), manager.getMockFrameWorkExtensionFor(modern));
        assertSame(EasyMock2TestFrameworkExtension.getInstance(), manager.getJavaTestFrameworkExtension("easymock2"));
    }
}
