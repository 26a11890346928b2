/*
 * Workbench integration tests for the tests editor plug-in and the JUnit model behind it. Each
 * test builds its own Java project in the workspace with createProject and add, and gives it its
 * own name. Every test that opens an editor closes it without saving in a finally block. Editor
 * tests pump the display's event queue so asynchronous UI work finishes before the assertions. The
 * other tests check content-type detection, generated invocation expressions, the run classpath
 * and blank assertion cells.
 */
package com.lanrivia.assist.eclipse.junit.editor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.NewAssertionTypeAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.controller.TestsEditorController;
import com.lanrivia.assist.eclipse.junit.editor.view.CodeProTestsEditor;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertionManager;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowManager;
import com.lanrivia.assist.eclipse.junit.model.exec.ExecutionRequestGenerator;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitJobQueue;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResultCollection;
import com.lanrivia.assist.eclipse.junit.model.exec.MethodInvocationExpressionGenerator;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.nebula.widgets.grid.Grid;
import org.eclipse.swt.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.Test;

/**
 * A JUnit 4 test class, in a project on JDT's JUnit 4 container, opens in the tests editor through
 * its content type, and the grid beside the source lists its test methods.
 */
public class TestsEditorTest
{
    @Test
    public void junit4TestOpensInTestsEditorWithItsTestsInTheGrid() throws Exception
    {
        // The name differs from the other tests because creating a project that already exists
        // fails.
        IProject project = createProject("EditorCalc");
        add(project, "calc/Calculator.java", "package calc;\npublic class Calculator {\n  public int add(int a, int b) {\n    return a + b;\n  }\n}\n");
        IFile testFile = add(project, "calc/CalculatorTest.java", "package calc;\nimport static org.junit.Assert.assertEquals;\nimport org.junit.Test;\n"
            + "public class CalculatorTest {\n"
            + "  @Test\n  public void testAdd() {\n    Calculator fixture = new Calculator();\n    int result = fixture.add(1, 2);\n    assertEquals(3, result);\n  }\n"
            + "  @Test\n  public void testAddTwice() {\n    Calculator fixture = new Calculator();\n    int result = fixture.add(2, 2);\n    assertEquals(4, result);\n  }\n}\n");
        // Builds the workspace so that Calculator and CalculatorTest are compiled against the
        // JUnit 4 container before the editor opens.
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);

        // The file must carry the plug-in's test-source content type, which is what sends it to
        // the tests editor.
        assertEquals("com.lanrivia.assist.eclipse.junit.editor.testSource", testFile.getContentDescription().getContentType().getId());
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart editor = IDE.openEditor(page, testFile);
        try
        {
            // On failure, the message names the editor class that actually opened.
            assertTrue(editor.getClass().getName(), editor instanceof CodeProTestsEditor);
            List<String> rows = new ArrayList<String>();
            // The grid fills asynchronously, so the loop polls for up to 20000 ms, that is 20
            // seconds.
            long end = System.currentTimeMillis() + 20000;
            // The loop waits only for testAddTwice; the check after the loop still requires both
            // rows.
            while (!rows.contains("testAddTwice") && System.currentTimeMillis() < end)
            {
                // Drains the queued UI events so the editor can build and fill its grid.
                while (Display.getCurrent().readAndDispatch())
                {
                }
                Thread.sleep(20);
                // Rows are rebuilt from scratch on each pass, so the list always reflects the
                // latest grid.
                rows.clear();
                // The grid is looked up again on each pass because it may not exist yet. A null
                // grid gives no rows.
                Grid grid = findGrid(((CodeProTestsEditor) editor).getParent());
                // Column 0 holds the test method's name.
                for (GridItem item : grid == null ? new GridItem[0] : grid.getItems()) rows.add(item.getText(0));
            }
            // The failure message lists the rows that were found.
            assertTrue(rows.toString(), rows.contains("testAdd") && rows.contains("testAddTwice"));
        }
        finally
        {
            // false closes the editor without saving its changes.
            page.closeEditor(editor, false);
        }
    }

    /** Asking the plugin for the display leaves the shared row colours usable. */
    @Test
    public void rowColoursOutliveAskingForTheDisplay()
    {
        // Only the side effect of the call matters; the returned display is dropped.
        CodeProTestsEditorPlugin.getDisplay();
        assertFalse(CodeProTestsEditorPlugin.WHITE.isDisposed());
        assertFalse(CodeProTestsEditorPlugin.RED.isDisposed());
    }

    /** Back on the source after the grid was activated twice, copy is the source editor's copy again. */
    @Test
    public void sourceGetsItsOwnCopyBackAfterTheGridWasActivatedTwice() throws Exception
    {
        IProject project = createProject("EditorActions");
        add(project, "shop/Cart.java", "package shop;\npublic class Cart {\n  public int count(int a) {\n    return a;\n  }\n}\n");
        IFile testFile = add(project, "shop/CartTest.java", "package shop;\nimport org.junit.Test;\npublic class CartTest {\n"
            + "  @Test\n  public void testCount() {\n    Cart fixture = new Cart();\n    int result = fixture.count(1);\n  }\n}\n");
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        CodeProTestsEditor editor = (CodeProTestsEditor) IDE.openEditor(page, testFile);
        try
        {
            // Captured once, so the same action bars are read after all the switches.
            IActionBars bars = editor.getEditorSite().getActionBars();
            // Starts on the source, then switches to the grid and focuses its tab.
            editor.setFocus();
            dispatch();
            editor.switchSourceTestsViews();
            editor.getCodeProTestsEditorTab().setFocus();
            dispatch();
            // Sets this editor as active on the contributor again while the grid shows; this is
            // the grid's second activation.
            editor.getEditorSite().getActionBarContributor().setActiveEditor(editor);
            dispatch();
            // Switches back to the source and focuses it, the state the assertions check.
            editor.switchSourceTestsViews();
            editor.setFocus();
            dispatch();
            // Confirms that the second switch returned to the source before checking the copy
            // handler.
            assertTrue(editor.isJavaSrcSelected());
            // The global copy handler must be the source editor's own COPY action again.
            assertEquals(editor.getAction(ITextEditorActionConstants.COPY), bars.getGlobalActionHandler(ActionFactory.COPY.getId()));
        }
        finally
        {
            page.closeEditor(editor, false);
        }
    }

    /**
     * Processes every queued UI event and returns as soon as the queue is empty; it does not wait
     * for events posted later.
     */
    private static void dispatch()
    {
        while (Display.getCurrent().readAndDispatch())
        {
        }
    }

    /** A JUnit 3 test that extends junit.framework.TestCase by its qualified name is a test source. */
    @Test
    public void junit3TestExtendingQualifiedTestCaseIsATestSource() throws Exception
    {
        // Content-type detection alone; no build is needed to classify the file.
        IFile file = add(createProject("EditorQualified"), "calc/QualifiedTest.java", "package calc;\n"
            + "public class QualifiedTest extends junit.framework.TestCase {\n  public void testOne() {\n  }\n}\n");
        assertEquals("com.lanrivia.assist.eclipse.junit.editor.testSource", file.getContentDescription().getContentType().getId());
    }

    /** A JUnit 3 test that takes its name in its constructor is run on an instance made with that name. */
    @Test
    public void testRunIsCreatedWithTheTestName() throws Exception
    {
        IFile file = add(createProject("EditorNamed"), "calc/NamedTest.java", "package calc;\npublic class NamedTest {\n"
            + "  public NamedTest(String name) {\n  }\n  public void testOne() {\n  }\n}\n");
        // Expected output: the package-qualified class is built with the method name as its
        // constructor argument, then that method is called on it.
        assertEquals("new calc.NamedTest(\"testOne\").testOne()",
            new MethodInvocationExpressionGenerator().generate(JavaCore.createCompilationUnitFrom(file), "testOne").getSource());
    }

    /** A project that references a project missing from the workspace still runs its tests on its own output folder. */
    @Test
    public void runClasspathKeepsTheProjectOutputBesideAMissingProjectReference() throws Exception
    {
        IProject project = createProject("EditorReferrer");
        IJavaProject javaProject = JavaCore.create(project);
        IClasspathEntry[] entries = javaProject.getRawClasspath();
        // copyOf adds one null slot at the end, which the next line fills.
        IClasspathEntry[] withReference = Arrays.copyOf(entries, entries.length + 1);
        // /EditorMissing names a project that is never created.
        withReference[entries.length] = JavaCore.newProjectEntry(new Path("/EditorMissing"));
        javaProject.setRawClasspath(withReference, null);
        // bin is the output folder set in createProject; that method does not create it, so it is
        // created here.
        project.getFolder("bin").create(true, true, null);
        String[] classpath = new ExecutionRequestGenerator().generate(javaProject).getClasspath();
        // The classpath is compared with the folder's absolute filesystem path in OS form.
        assertTrue(Arrays.toString(classpath), Arrays.asList(classpath).contains(project.getFolder("bin").getLocation().toOSString()));
    }

    /** Clearing a cell of a blank assertEquals column, as deleting the column does, is refused and leaves the source alone. */
    @Test
    public void clearingABlankAssertEqualsCellWritesNoAssertion() throws Exception
    {
        IProject project = createProject("EditorBlankColumn");
        add(project, "count/Counter.java", "package count;\npublic class Counter {\n  public int next(int a) {\n    return a + 1;\n  }\n}\n");
        IFile file = add(project, "count/CounterTest.java", "package count;\nimport org.junit.Test;\npublic class CounterTest {\n"
            + "  @Test\n  public void testNext() {\n    Counter fixture = new Counter();\n    int result = fixture.next(1);\n  }\n}\n");
        // Builds so that the controller reads a compiled test.
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
        ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
        // The queue, the result collection and both blank managers start empty for this test.
        TestsEditorController controller = new TestsEditorController(unit, new JUnitJobQueue(), new JUnitRunResultCollection(),
            new BlankRowManager(), new BlankAssertionManager());
        // CounterTest has a single test, testNext.
        ExistingUnitTest test = controller.getSelectedTestGroup().getUnitTests()[0];
        // The template has a single {0} slot.
        NewAssertionTypeAssertionCell cell = new NewAssertionTypeAssertionCell(test, new AssertionTemplate("assertEquals({0}, result);"));
        // An empty source must be refused, and setSource returns false.
        assertFalse(cell.setSource(""));
        // CounterTest's source contains no assertEquals at all, so any occurrence here could only
        // have come from the cell.
        assertFalse(unit.getBuffer().getContents(), unit.getBuffer().getContents().contains("assertEquals"));
    }

    private static IProject createProject(String name) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // A new project must be opened before its description can be changed.
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // Sets the Java nature before JavaCore.create, so the project is treated as a Java
        // project.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        project.getFolder("src").create(true, true, null);
        // Classpath: the src folder, the default JRE and the JUnit 4 container, with bin as the
        // output folder. bin itself is not created.
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry(), JavaCore.newContainerEntry(new Path("org.eclipse.jdt.junit.JUNIT_CONTAINER/4")) },
            project.getFolder("bin").getFullPath(), null);
        return project;
    }

    private static IFile add(IProject project, String path, String source) throws CoreException
    {
        IFolder folder = project.getFolder("src");
        // The last segment is the file name; the earlier ones are package folders, each created
        // only if missing.
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length - 1; i++)
        {
            folder = folder.getFolder(segments[i]);
            if (!folder.exists()) folder.create(true, true, null);
        }
        IFile file = folder.getFile(segments[segments.length - 1]);
        // Content is written as UTF-8 bytes. Creating a file that already exists fails with a
        // CoreException.
        file.create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    /**
     * Searches depth-first in child order and returns the first Grid found, or null when the tree
     * has none.
     */
    private static Grid findGrid(Control control)
    {
        if (control instanceof Grid) return (Grid) control;
        if (control instanceof Composite)
        {
            for (Control child : ((Composite) control).getChildren())
            {
                Grid grid = findGrid(child);
                if (grid != null) return grid;
            }
        }
        return null;
    }
}
