package com.lanrivia.assist.eclipse.junit.generation.framework;

import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A singleton that knows the test frameworks (JUnit 3 and JUnit 4), the framework extensions
 * contributed to the extension point <code>com.lanrivia.assist.eclipse.junit.frameworkExtensions</code>
 * (element <code>extension</code>, attribute <code>class</code>) and the mock object libraries, and
 * chooses the framework for a project.
 */
public class JavaTestFrameworkManager
{
    private static final JavaTestFrameworkManager INSTANCE = new JavaTestFrameworkManager();

    private static final JavaTestFramework[] FRAMEWORKS = { JUnit4TestFramework.getInstance(), JUnit3TestFramework.getInstance() };

    /** Read from the registry on first use. */
    private JavaTestFrameworkExtension[] extensions;

    public static JavaTestFrameworkManager getInstance()
    {
        return INSTANCE;
    }

    private JavaTestFrameworkManager()
    {
    }

    /**
     * Returns the contributed framework extensions, in registry order.
     */
    public synchronized JavaTestFrameworkExtension[] getJavaTestFrameworkExtensions()
    {
        if (extensions == null)
        {
            List list = new ArrayList();
            IExtensionPoint point = ExtensionPointUtilities.getExtensionPoint(CodeProJUnit.PLUGIN_IDENTIFIER, "frameworkExtensions");
            if (point != null)
            {
                IConfigurationElement[] elements = point.getConfigurationElements();
                for (int i = 0; i < elements.length; i++)
                {
                    try
                    {
                        list.add(elements[i].createExecutableExtension("class"));
                    }
                    catch (Exception exception)
                    {
                        Logger.log("Could not create test framework extension of class " + elements[i].getAttribute("class"), exception);
                    }
                }
            }
            extensions = (JavaTestFrameworkExtension[]) list.toArray(new JavaTestFrameworkExtension[list.size()]);
        }
        return (JavaTestFrameworkExtension[]) extensions.clone();
    }

    /**
     * Returns the extension with the specified id, contributed or built in (the mock object
     * libraries), or <code>null</code> if there is none.
     */
    public JavaTestFrameworkExtension getJavaTestFrameworkExtension(String id)
    {
        JavaTestFrameworkExtension[] all = getJavaTestFrameworkExtensions();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].getId().equals(id)) return all[i];
        }
        if (EasyMock1TestFrameworkExtension.getInstance().getId().equals(id)) return EasyMock1TestFrameworkExtension.getInstance();
        if (EasyMock2TestFrameworkExtension.getInstance().getId().equals(id)) return EasyMock2TestFrameworkExtension.getInstance();
        return null;
    }

    /**
     * Returns the mock object library for the project: EasyMock 1 when it compiles for Java 1.4 or
     * earlier, otherwise EasyMock 2.
     */
    public JavaTestFrameworkExtension getMockFrameWorkExtensionFor(IJavaProject project)
    {
        String compliance = project.getOption(JavaCore.COMPILER_COMPLIANCE, true);
        if (compliance != null && JavaCore.compareJavaVersions(compliance, JavaCore.VERSION_1_4) <= 0)
        {
            return EasyMock1TestFrameworkExtension.getInstance();
        }
        return EasyMock2TestFrameworkExtension.getInstance();
    }

    /**
     * Returns the framework for tests written into the project: the JUnit version already on its
     * classpath, otherwise the first framework of the preferred order that the project can use.
     */
    public JavaTestFramework getFrameworkFor(IJavaProject project)
    {
        if (project != null && project.exists())
        {
            for (int i = 0; i < FRAMEWORKS.length; i++)
            {
                if (FRAMEWORKS[i].isPresentIn(project) && FRAMEWORKS[i].canBeUsedIn(project)) return FRAMEWORKS[i];
            }
        }
        String[] order = TestGenerationPreferences.getDefault().getFrameworkOrder();
        for (int i = 0; i < order.length; i++)
        {
            JavaTestFramework framework = getFramework(order[i].trim());
            if (framework != null && (project == null || framework.canBeUsedIn(project))) return framework;
        }
        return JUnit3TestFramework.getInstance();
    }

    /**
     * Returns the framework for tests that use the specified extensions: the one the first of them
     * requires, otherwise the framework chosen for the project.
     */
    public JavaTestFramework getFrameworkFor(IJavaProject project, JavaTestFrameworkExtension[] requiredExtensions)
    {
        for (int i = 0; requiredExtensions != null && i < requiredExtensions.length; i++)
        {
            JavaTestFramework framework = requiredExtensions[i].getRequiredFramework();
            if (framework != null) return framework;
        }
        return getFrameworkFor(project);
    }

    private static JavaTestFramework getFramework(String id)
    {
        for (int i = 0; i < FRAMEWORKS.length; i++)
        {
            if (FRAMEWORKS[i].getId().equals(id)) return FRAMEWORKS[i];
        }
        return null;
    }
}
