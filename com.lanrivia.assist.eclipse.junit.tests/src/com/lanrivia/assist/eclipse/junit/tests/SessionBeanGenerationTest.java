/*
 * Checks that the session bean generator wins the bid for a class annotated as stateless and that
 * the test it writes compiles. The project is on the JUnit 3 container and holds its own minimal
 * Stateless annotation and BaseSessionBeanFixture class, which the bean and the generated test
 * compile against. Two classes with the same body, one annotated and one not, are sent to bidding,
 * so the annotation alone separates the session bean generator from the default one. After
 * generation the test expects no dialogs, a log4j jar in the project's lib folder, a test in
 * BeansTest that extends the fixture and calls total through getBeanToTest(), and no compile
 * errors.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.Test;

/**
 * A stateless session bean goes to the EJB3 session bean generator, which outbids the default one,
 * installs what Ejb3Unit tests need and writes a test on Ejb3Unit's session bean fixture. Ejb3Unit
 * itself is not served, so the project holds the fixture class the generated test extends.
 */
public class SessionBeanGenerationTest
{
    @Test
    public void sessionBeanGetsTheEjb3GeneratorsTest() throws Exception
    {
        // The JUnit 3 container is needed because the fixture declared below extends
        // junit.framework.TestCase.
        IJavaProject project = TestProjects.create("Beans", "17", "org.eclipse.jdt.junit.JUNIT_CONTAINER/3");
        TestProjects.addSource(project, "javax.ejb", "Stateless", "package javax.ejb;\npublic @interface Stateless {\n}\n");
        // The fixture's type parameter is the bean class, which the generated class is expected to
        // fill in as BaseSessionBeanFixture<OrderBean>.
        TestProjects.addSource(project, "com.bm.testsuite", "BaseSessionBeanFixture", "package com.bm.testsuite;\n"
            + "public abstract class BaseSessionBeanFixture<T> extends junit.framework.TestCase {\n"
            + "  protected BaseSessionBeanFixture(Class<T> beanClass) {\n  }\n  public T getBeanToTest() {\n    return null;\n  }\n}\n");
        ICompilationUnit bean = TestProjects.addSource(project, "shop", "OrderBean",
            "package shop;\n@javax.ejb.Stateless\npublic class OrderBean {\n  public int total(int count) {\n    return count * 2;\n  }\n}\n");
        // Same body as OrderBean but without the annotation, so the default generator is expected
        // to win the bid for it.
        ICompilationUnit plain = TestProjects.addSource(project, "shop", "Order",
            "package shop;\npublic class Order {\n  public int total(int count) {\n    return count * 2;\n  }\n}\n");
        // Full build so that every source has compiled output before bidding and generation start.
        TestProjects.build();

        assertEquals("SessionBeanTestGenerator", highestBid(bean).getGenerator().getClass().getSimpleName());
        // Each assertion recomputes the bid by parsing the unit again; the interest level expected
        // for the session bean bid is 2.
        assertEquals(2, highestBid(bean).getInterestLevel());
        // The bid lists the extensions it needs, and the first must be ejb3unit.
        assertEquals("ejb3unit", highestBid(bean).getRequiredExtensions()[0].getId());
        assertEquals("DefaultTypeTestGenerator", highestBid(plain).getGenerator().getClass().getSimpleName());

        assertEquals(new ArrayList<String>(), TestProjects.generateTests(bean));

        // The check goes through the file system location rather than the workspace tree, so it
        // also holds when the jar was written without a workspace refresh.
        assertTrue(project.getProject().getFile("lib/log4j-1.2.13.jar").getLocation().toFile().exists());
        IProject testProject = ResourcesPlugin.getWorkspace().getRoot().getProject("BeansTest");
        IFile testFile = testProject.getFile("src/shop/OrderBeanTest.java");
        assertTrue(testFile.exists());
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        assertTrue(source, source.contains("extends BaseSessionBeanFixture<OrderBean>"));
        assertTrue(source, source.contains("getBeanToTest()"));
        assertTrue(source, source.contains(".total("));
        // Rebuilding compiles the newly written test project, whose error markers are then
        // expected to be empty.
        TestProjects.build();
        assertEquals(new ArrayList<String>(), TestProjects.errors(testProject));
    }

    /**
     * Parses the unit with bindings resolved and takes its first top-level type. It then asks the
     * generation manager for the highest bid on that type together with its model element.
     */
    private static TypeTestGenerationBid highestBid(ICompilationUnit unit)
    {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        parser.setResolveBindings(true);
        CompilationUnit ast = (CompilationUnit) parser.createAST(null);
        // get(0) throws on a unit that declares no type, so the unit must declare at least one.
        AbstractTypeDeclaration declaration = (AbstractTypeDeclaration) ast.types().get(0);
        return TestGenerationManager.getInstance().getHighestBidFor(new TypeDescriptor(unit.findPrimaryType(), declaration));
    }
}
