/*
 * In one test, checks what the extension registry hands to the test-generation managers once all
 * contributing plug-ins are installed. It expects exactly one resource generator, five named type
 * generators, one contributor, three framework extensions and one value-set contribution.
 * Generators are compared by simple class name and extensions by id, both as sets, so neither
 * order nor package matters.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.junit.generation.core.CompilationUnitTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.ResourceTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The generators, contributors and framework extensions of the JUnit plug-in and of the EJB3, JSF
 * and Spring plug-ins, as the extension registry hands them to the test generation manager.
 */
public class ContributionsTest
{
    @Test
    public void contributionsReachTheManagers()
    {
        ResourceTestGenerator[] resourceGenerators = TestGenerationManager.getInstance().getResourceGenerators();
        assertEquals(1, resourceGenerators.length);
        assertTrue(resourceGenerators[0] instanceof CompilationUnitTestGenerator);

        Set<String> typeGenerators = new HashSet<String>();
        // Because simple names are collected into a set, duplicates collapse: two generators of
        // the same class would still pass.
        for (TypeTestGenerator generator : TestGenerationManager.getInstance().getTypeGenerators()) typeGenerators.add(generator.getClass().getSimpleName());
        // These are the five type generators expected from the JUnit plug-in and the EJB3, JSF and
        // Spring plug-ins.
        assertEquals(Set.of("DefaultTypeTestGenerator", "EntityBeanTestGenerator", "SessionBeanTestGenerator", "JSFTestGenerator",
            "SpringTestGenerator"), typeGenerators);

        TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
        assertEquals(1, contributors.length);
        assertEquals("JSF Test Generation Contributor", contributors[0].getName());

        Set<String> extensions = new HashSet<String>();
        for (JavaTestFrameworkExtension extension : JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtensions())
        {
            extensions.add(extension.getId());
            // Compares by identity: every extension must require the one JUnit3TestFramework
            // instance.
            assertTrue(extension.getRequiredFramework() == JUnit3TestFramework.getInstance());
        }
        // Exactly these three ids, with none missing and none extra.
        assertEquals(Set.of("ejb3unit", "jsf", "spring"), extensions);

        // Reads the extension point directly and counts configuration elements, not created
        // objects.
        assertEquals(1, Platform.getExtensionRegistry().getConfigurationElementsFor("com.lanrivia.assist.eclipse.junit.valueSetContributor").length);
    }
}
