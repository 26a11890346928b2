/*
 * Builds a Java project in which two classes share one block of code, runs the Find Similar Code
 * popup action on it, and checks the Similar Code view's tree. createProject stores the project
 * and the active workbench page in static fields, and findSimilarCode and deleteProject then use
 * them, so setUp must run before either. findSimilarCode drives the action delegate as the menu
 * would. It then pumps the SWT event queue until no analysis job is left and returns the results
 * manager's last result set. Each test switches the view to grouping by match before reading it.
 * tearDown closes editors, hides the view, drops every result set and deletes the project.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.similarcode.core.SCAnalyzerEngine;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.action.FindSimilarCodeActionDelegate;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.GroupingMethod;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeView;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Finds similar code in a small project through the "Find Similar Code" popup action and reads
 * the result in the Similar Code view.
 */
public class SimilarCodeViewTest {

	/**
	 * Used by findView and hideView, so it must equal the id under which the view is registered.
	 */
	public static final String VIEW_ID = "com.lanrivia.eclipse.analysis.similarCodeView";

	/** The copied block; B renames total to sum. */
	public static final String BLOCK =
		"        int total = 0;\n" +
		"        for (int i = 0; i < values.length; i++) {\n" +
		"            total = total + values[i] * 2;\n" +
		"            if (total > 100) {\n" +
		"                total = total / 2;\n" +
		"            }\n" +
		"        }\n" +
		"        String text = \"sum\" + total;\n" +
		"        System.out.println(text.trim().toUpperCase());\n" +
		"        while (text.length() < 20) {\n" +
		"            text = text + values.length;\n" +
		"        }\n" +
		"        return total - text.length();\n";

	/**
	 * Set by createProject and read by the other static helpers; they hold only one project at a
	 * time, named "similarui".
	 */
	public static IProject project;
	public static IWorkbenchPage page;

	/** Creates the project "similarui" with p.A and p.B sharing BLOCK. */
	public static void createProject() throws Exception {
		// Each class wraps the same statements in compute(int[] values); B differs from A only in
		// the renamed variable, so the analysis should report one match spanning both classes.
		createProject(new String[][] {
				{ "A", "package p;\n\npublic class A {\n    int compute(int[] values) {\n" + BLOCK + "    }\n}\n" },
				{ "B", "package p;\n\npublic class B {\n    int compute(int[] values) {\n" + BLOCK.replace("total", "sum") + "    }\n}\n" } });
	}

	/** Creates the project "similarui" with the classes { name, source } in package p. */
	public static void createProject(String[][] units) throws Exception {
		// Creating a second project with this name before deleteProject has run would fail, so
		// every test must end in tearDown.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("similarui");
		project.create(null);
		project.open(null);
		// The Java nature is set through the project description before JavaCore.create so that
		// the project is a Java project when its classpath is written.
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The source entry is the project root itself, so package p lives directly in the project
		// folder. The JRE container lets String and System in the sources resolve.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, null);
		IPackageFragment pack = javaProject.getPackageFragmentRoot(project).createPackageFragment("p", true, null);
		for (String[] unit : units)
			pack.createCompilationUnit(unit[0] + ".java", unit[1], true, null);
		// Later calls find and hide the view through this page, so the tests must run inside a
		// started workbench with an active window.
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs "Find Similar Code" on the project as the popup menu does and waits for the job. */
	public static SimilarCodeResultSet findSimilarCode() throws Exception {
		// The Action has no behaviour of its own; it only stands as the action argument that the
		// delegate's callbacks expect.
		FindSimilarCodeActionDelegate delegate = new FindSimilarCodeActionDelegate();
		Action action = new Action() {
		};
		delegate.setActivePart(action, page.getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(project));
		delegate.run(action);
		// Lets UI work queued by run() happen before polling, so the job has been scheduled before
		// the loop looks for it.
		flush();
		// The event queue is pumped on every turn because the job may post work to the UI thread;
		// waiting without pumping would keep those runnables, and the view update, from running.
		while (Job.getJobManager().find(SCAnalyzerEngine.ANALYSIS_JOB_FAMILY).length > 0) {
			flush();
			Thread.sleep(20);
		}
		// A last pump runs UI updates posted as the job finished.
		flush();
		SimilarCodeResultSet[] results = SimilarCodeResultsManager.getInstance().getResults();
		// With no result set this index is -1 and the access throws
		// ArrayIndexOutOfBoundsException.
		return results[results.length - 1];
	}

	public static void deleteProject() throws Exception {
		// Editors are closed without saving and the view is hidden before the results are cleared
		// and the project deleted, so nothing shown still refers to the project's files.
		page.closeAllEditors(false);
		page.hideView(page.findView(VIEW_ID));
		SimilarCodeResultsManager.getInstance().removeAllResultSets();
		flush();
		project.delete(true, null);
	}

	public static void flush() {
		// Display.getCurrent is null off the UI thread, so this helper and every caller must run
		// on the UI thread; the loop stops once readAndDispatch finds the queue empty.
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}

	@Before
	public void setUp() throws Exception {
		createProject();
	}

	@After
	public void tearDown() throws Exception {
		deleteProject();
	}

	@Test
	public void findSimilarCodeShowsTheCopiedBlockInTheView() throws Exception {
		SimilarCodeResultSet resultSet = findSimilarCode();

		// findSimilarCode is expected to have opened the view, since the test casts the result of
		// findView straight away.
		SimilarCodeView view = (SimilarCodeView) page.findView(VIEW_ID);
		view.setGroupingMethod(GroupingMethod.BY_MATCH);
		assertSame(resultSet, view.getCurrentResultSet());
		TreeItem[] items = view.getTreeViewer().getTree().getItems();
		// One top-level item means the two copies of the block were reported as a single match.
		assertEquals(1, items.length);
		assertTrue(items[0].getData() instanceof SCOverviewMatchPresentation);
		// The two class names may appear in either order, so both orders are accepted; the item
		// text is passed as the assertion message.
		assertTrue(items[0].getText(), items[0].getText().matches(".* in (A, B|B, A)"));
	}

	@Test
	public void aMatchSnippetLeadsOnToTheMatchLocations() throws Exception {
		findSimilarCode();
		SimilarCodeView view = (SimilarCodeView) page.findView(VIEW_ID);
		view.setGroupingMethod(GroupingMethod.BY_MATCH);

		// Expanding three levels creates the nested tree items, so the first match's first child
		// can be read.
		view.getTreeViewer().expandToLevel(3);
		TreeItem snippet = view.getTreeViewer().getTree().getItems()[0].getItems()[0];
		assertTrue(snippet.getData() instanceof SCSnippetMatchPresentation);
		// The snippet node has two children, one per class that holds the copied block.
		assertEquals(2, snippet.getItemCount());
	}

	@Test
	public void removingTheShownResultSetClearsTheView() throws Exception {
		findSimilarCode();
		SimilarCodeView view = (SimilarCodeView) page.findView(VIEW_ID);

		// Clearing the manager must empty the view once the queued UI events have run; the flush
		// makes that happen before the asserts.
		SimilarCodeResultsManager.getInstance().removeAllResultSets();
		flush();
		assertNull(view.getCurrentResultSet());
		assertEquals(0, view.getTreeViewer().getTree().getItemCount());
	}
}
