package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.junit.generation.core.CompilationUnitTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.ResourceTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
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
        for (TypeTestGenerator generator : TestGenerationManager.getInstance().getTypeGenerators()) typeGenerators.add(generator.getClass().getSimpleName());
        assertEquals(Set.of("DefaultTypeTestGenerator", "EntityBeanTestGenerator", "SessionBeanTestGenerator", "JSFTestGenerator",
            "SpringTestGenerator"), typeGenerators);

        TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
        assertEquals(1, contributors.length);
        assertEquals("JSF Test Generation Contributor", contributors[0].getName());

        Set<String> extensions = new HashSet<String>();
        for (JavaTestFrameworkExtension extension : JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtensions())
        {
            extensions.add(extension.getId());
            assertTrue(extension.getRequiredFramework() == JUnit3TestFramework.getInstance());
        }
        assertEquals(Set.of("ejb3unit", "jsf", "spring"), extensions);

        assertEquals(1, Platform.getExtensionRegistry().getConfigurationElementsFor("com.lanrivia.assist.eclipse.junit.valueSetContributor").length);
    }

    /** A stateless session bean goes to the EJB3 session bean generator, which outbids the default one. */
    @Test
    public void sessionBeanGetsTheEjb3Generator() throws Exception
    {
        IJavaProject project = TestProjects.create("Beans", "17");
        TestProjects.addSource(project, "javax.ejb", "Stateless", "package javax.ejb;\npublic @interface Stateless {\n}\n");
        ICompilationUnit bean = TestProjects.addSource(project, "shop", "OrderBean",
            "package shop;\n@javax.ejb.Stateless\npublic class OrderBean {\n  public int total(int count) {\n    return count * 2;\n  }\n}\n");
        ICompilationUnit plain = TestProjects.addSource(project, "shop", "Order",
            "package shop;\npublic class Order {\n  public int total(int count) {\n    return count * 2;\n  }\n}\n");

        assertEquals("SessionBeanTestGenerator", highestBid(bean).getGenerator().getClass().getSimpleName());
        assertEquals(2, highestBid(bean).getInterestLevel());
        assertEquals("ejb3unit", highestBid(bean).getRequiredExtensions()[0].getId());
        assertEquals("DefaultTypeTestGenerator", highestBid(plain).getGenerator().getClass().getSimpleName());
    }

    private static TypeTestGenerationBid highestBid(ICompilationUnit unit)
    {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        parser.setResolveBindings(true);
        CompilationUnit ast = (CompilationUnit) parser.createAST(null);
        AbstractTypeDeclaration declaration = (AbstractTypeDeclaration) ast.types().get(0);
        return TestGenerationManager.getInstance().getHighestBidFor(new TypeDescriptor(unit.findPrimaryType(), declaration));
    }
}
