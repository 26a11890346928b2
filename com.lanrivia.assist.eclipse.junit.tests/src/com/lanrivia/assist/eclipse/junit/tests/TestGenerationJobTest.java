/*
 * Runs the generation service on small projects and checks the test sources it writes. The first
 * test sends a plain class and an annotation type together. It expects a compiling JUnit 4 test
 * with an assertion in CalcTest, and expects the Test Generation view to report the annotation
 * type as unfit. The other tests check that a char result holding a single quote is escaped in the
 * assertion, that a containment filter limits which methods get tests, and that a division that
 * throws gets no test when the exception handling preference is 0. Each test waits on the
 * generation job family before it reads files.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationService;
import com.lanrivia.assist.eclipse.junit.generation.filter.ContainmentBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.results.NotValidTypeForTestGenIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenITypeNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.ui.view.TestGenerationView;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The generation job as the Generate Test Cases action starts it: a test class is written into the
 * project "&lt;project&gt;Test", a JUnit 4 test that compiles there on JDT's JUnit container, with
 * assertions of the results found by running the code, and the Test Generation view shows the run
 * with its issues.
 */
public class TestGenerationJobTest
{
    @Test
    public void generatesCompilingTestClassAndShowsIssuesInView() throws Exception
    {
        IJavaProject project = TestProjects.create("Calc", "17");
        ICompilationUnit calculator = TestProjects.addSource(project, "calc", "Calculator",
            "package calc;\npublic class Calculator {\n  public int add(int a, int b) {\n    return a + b;\n  }\n}\n");
        // An annotation type, which is expected to produce an issue in the view instead of a test.
        ICompilationUnit marker = TestProjects.addSource(project, "calc", "Marker", "package calc;\npublic @interface Marker {\n}\n");
        TestProjects.build();

        // An empty list means that no dialog opened while the jobs ran.
        assertEquals(new ArrayList<String>(), TestProjects.generateTests(calculator, marker));

        IProject testProject = ResourcesPlugin.getWorkspace().getRoot().getProject("CalcTest");
        IFile testFile = testProject.getFile("src/calc/CalculatorTest.java");
        assertTrue(testFile.exists());
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        assertTrue(source, source.contains("public class CalculatorTest"));
        assertTrue(source, source.contains(".add("));
        assertTrue(source, source.contains("assertEquals("));
        assertTrue(source, source.contains("@Test"));
        // The rebuild compiles the generated project, so its markers reflect the new file.
        TestProjects.build();
        assertEquals(new ArrayList<String>(), TestProjects.errors(testProject));

        // findView returns null when the view is not open on the active page, so the run is
        // expected to have opened it.
        TestGenerationView view = (TestGenerationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .findView(TestGenerationView.VIEW_ID);
        TestGenerationResult result = view.getResult();
        assertTrue(result.isFinished());
        TestGenerationIssue markerIssue = null;
        // Walks every type node and keeps the last NotValidTypeForTestGenIssue reported for the
        // type named Marker.
        for (TestGenITypeNode node : result.getTestGenITypeUnitNodes())
        {
            for (TestGenerationIssue issue : node.getIssues())
            {
                if (node.getIType().getElementName().equals("Marker") && issue instanceof NotValidTypeForTestGenIssue) markerIssue = issue;
            }
        }
        assertTrue(markerIssue != null);
        // The view is expected to report a count of one for issues similar to the Marker issue.
        assertEquals(1, view.getSimilarIssues(markerIssue));
    }

    @Test
    public void quoteCharResultGivesCompilingAssertion() throws Exception
    {
        IJavaProject project = TestProjects.create("Quote", "17");
        ICompilationUnit quote = TestProjects.addSource(project, "text", "Quote",
            "package text;\npublic class Quote {\n  public char mark() {\n    return '\\'';\n  }\n}\n");
        TestProjects.build();

        assertEquals(new ArrayList<String>(), TestProjects.generateTests(quote));

        IProject testProject = ResourcesPlugin.getWorkspace().getRoot().getProject("QuoteTest");
        IFile testFile = testProject.getFile("src/text/QuoteTest.java");
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        assertTrue(source, source.contains("assertEquals('\\'', result);"));
        TestProjects.build();
        assertEquals(new ArrayList<String>(), TestProjects.errors(testProject));
    }

    @Test
    public void givenFilterChoosesTheTestedMethods() throws Exception
    {
        IJavaProject project = TestProjects.create("Pick", "17");
        ICompilationUnit counter = TestProjects.addSource(project, "pick", "Counter", "package pick;\npublic class Counter {\n"
            + "  public int add(int a, int b) {\n    return a + b;\n  }\n  public int sub(int a, int b) {\n    return a - b;\n  }\n}\n");
        TestProjects.build();
        // The handle for add(int, int) is found with the signature "I" for each int parameter, and
        // this handle is what the containment filter compares.
        IMethod add = counter.findPrimaryType().getMethod("add", new String[] { "I", "I" });

        // A containment filter replaces the options taken by TestProjects.generateTests, so only
        // add should get a test.
        TestGenerationService.getService().generateTestsFor(new ICompilationUnit[] { counter },
            new ContainmentBasedTargetMethodFilter(new IMethod[] { add }), false);
        // The call starts jobs, and the test file is read only after the job family is gone, or
        // after at most 180000 ms.
        assertEquals(new ArrayList<String>(), TestProjects.waitForJobs(TestGenerationService.TEST_GENERATION_JOBS_FAMILY, 180000));

        IFile testFile = ResourcesPlugin.getWorkspace().getRoot().getProject("PickTest").getFile("src/pick/CounterTest.java");
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        // The test file must call add and must not call sub.
        assertTrue(source, source.contains(".add(") && !source.contains(".sub("));
    }

    @Test
    public void callThatThrowsGetsNoTestWhenThrowingTestsAreNotKept() throws Exception
    {
        IJavaProject project = TestProjects.create("Ratio", "17");
        ICompilationUnit divider = TestProjects.addSource(project, "calc", "Divider",
            "package calc;\npublic class Divider {\n  public int ratio(int a, int b) {\n    return a / b;\n  }\n}\n");
        TestProjects.build();

        // The options are built here by hand so the dataflow generator and the exception handling
        // method can be changed; update is off as in TestProjects.generateTests.
        TestGenerationOptions options = new TestGenerationOptions();
        options.setPreferences(TestGenerationPreferences.getDefault().overridden());
        options.getPreferences().setUseDataflowTestCodeGenerator(false);
        // The expectation checked below, that no case with b set to 0 is written, rests on this
        // setting together with the dataflow generator being off.
        options.getPreferences().setExceptionHandlingMethod(0);
        options.setUpdate(false);
        TestGenerationService.getService().generateTestsFor(new ICompilationUnit[] { divider }, options);
        assertEquals(new ArrayList<String>(), TestProjects.waitForJobs(TestGenerationService.TEST_GENERATION_JOBS_FAMILY, 180000));

        IFile testFile = ResourcesPlugin.getWorkspace().getRoot().getProject("RatioTest").getFile("src/calc/DividerTest.java");
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        // Passes if ratio is called but no test sets b to 0, the value for which a / b throws
        // ArithmeticException.
        assertTrue(source, source.contains(".ratio(") && !source.contains("int b = 0;"));
    }
}
