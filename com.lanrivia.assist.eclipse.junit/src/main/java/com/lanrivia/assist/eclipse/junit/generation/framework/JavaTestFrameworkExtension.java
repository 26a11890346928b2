package com.lanrivia.assist.eclipse.junit.generation.framework;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import java.util.Comparator;
import java.util.List;

/**
 * An addition to a test framework (a library such as Ejb3Unit or EasyMock) that generated tests
 * use. Extensions are contributed to the extension point
 * <code>com.lanrivia.assist.eclipse.junit.frameworkExtensions</code> and can be turned off by the
 * user.
 */
public interface JavaTestFrameworkExtension extends JavaCodeModule
{
    public static final JavaTestFrameworkExtension[] EMPTY_ARRAY = new JavaTestFrameworkExtension[0];

    /** Orders extensions by their human-readable name. */
    public static final Comparator SORT_BY_NAME = new Comparator()
    {
        public int compare(Object first, Object second)
        {
            return ((JavaTestFrameworkExtension) first).getName().compareToIgnoreCase(((JavaTestFrameworkExtension) second).getName());
        }
    };

    public String getId();

    public String getName();

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    /**
     * Returns whether the extension is listed on the JUnit preference page.
     */
    public boolean showInPreferencePage();

    /**
     * Returns the framework the extension works with, or <code>null</code> if it works with any.
     */
    public JavaTestFramework getRequiredFramework();

    /**
     * Configures the preferences used to generate tests that use this extension.
     */
    public void configurePreferences(TestGenerationPreferences preferences);

    /**
     * Appends the file system paths of the extension's libraries to the specified list of
     * classpath entries (strings), used when the code under test is executed.
     */
    public void appendToClasspath(List classpath);
}
