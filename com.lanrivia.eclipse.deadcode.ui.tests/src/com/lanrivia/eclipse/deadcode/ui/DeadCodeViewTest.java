/*
 * Tests the Dead Code view as the workbench opens it. A class-level setup builds a Java project
 * "deadcodeui" with two classes, opens the view, finds the registered popup action in the
 * extension registry, and runs it on the project. Each wait joins the dead-code job family and
 * then drains the UI event queue. Tests run in name order and share the view and project, so each
 * one sees what earlier ones did: the first checks the analysis before Unused is marked as an
 * entry point, and removal happens after that.
 */
package com.lanrivia.eclipse.deadcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import com.lanrivia.eclipse.deadcode.ui.utils.StyledString;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Dead Code view as the workbench opens it, fed by the popup action registered in plugin.xml.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeadCodeViewTest
{
	private static IJavaProject project;
	private static DeadCodeView view;

	@BeforeClass
	public static void analyse() throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("deadcodeui");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] {JavaCore.NATURE_ID});
		p.setDescription(description, null);
		project = JavaCore.create(p);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		project.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()), JavaRuntime.getDefaultJREContainerEntry()}, null);
		src.getFolder("p").create(true, true, null);
		// Main holds a main method plus a private method it never calls, and nothing refers to
		// Unused. That gives the expected count of one unused class, one unused method and no
		// unused fields.
		write("Main", "package p; public class Main { public static void main(String[] args) { } private void unusedPrivate() {} }");
		write("Unused", "package p; public class Unused { }");

		view = (DeadCodeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(DeadCodeView.VIEW_ID);
		IObjectActionDelegate action = null;
		// Every popupMenus contribution is scanned, and the last action whose class ends with
		// PerformDeadCodeAnalysisAction is the one that runs.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement element : contribution.getChildren("action"))
				if (element.getAttribute("class").endsWith("PerformDeadCodeAnalysisAction"))
					action = (IObjectActionDelegate) element.createExecutableExtension("class");
		action.setActivePart(null, view);
		// The selection is the Java project itself, so the whole project is the analysis scope.
		action.selectionChanged(null, new StructuredSelection(project));
		action.run(null);
		waitForAnalysis();
	}

	private static void write(String name, String source) throws Exception
	{
		project.getProject().getFile("src/p/" + name + ".java").create(new ByteArrayInputStream(source.getBytes()), true, null);
	}

	private static void waitForAnalysis() throws Exception
	{
		// The join blocks until every job in the family is done. The loop then runs any work those
		// jobs posted to the display, so the view is updated before the asserts.
		Job.getJobManager().join(DeadCodeJobManager.DEAD_CODE_JOB_FAMILY, null);
		while (Display.getCurrent().readAndDispatch())
			;
	}

	private static IType type(String name) throws Exception
	{
		return project.findType("p." + name);
	}

	@Test
	public void analysisShowsInTheView() throws Exception
	{
		assertTrue(view.isDeadCode(type("Unused")));
		assertTrue(view.isDeadCode(type("Main").getMethod("unusedPrivate", new String[0])));
		// Main is expected to stay live even though one of its methods is dead.
		assertFalse(view.isDeadCode(type("Main")));
		assertEquals("1 unused class, 1 unused method, 0 unused fields", view.getContentDescription());
	}

	@Test
	public void entryPointMarkedInTheViewIsNoLongerDead() throws Exception
	{
		// Marking an element starts a new analysis, hence the wait. The entry points are also
		// expected to be saved to .codepro/deadCodeEntryPoints.xml in the project.
		view.markAsEntryPoint(new Object[] {type("Unused")});
		waitForAnalysis();
		assertFalse(view.isDeadCode(type("Unused")));
		assertTrue(project.getProject().getFile(".codepro/deadCodeEntryPoints.xml").exists());
	}

	@Test
	public void removeDeletesTheDeadCode() throws Exception
	{
		IMethod method = type("Main").getMethod("unusedPrivate", new String[0]);
		view.deleteIfPossible(new Object[] {method});
		// Deletion finishes asynchronously. This loop pumps UI events, sleeping 50 ms whenever the
		// queue is empty, until the method is gone or 30 seconds have passed.
		for (long end = System.currentTimeMillis() + 30000; method.exists() && System.currentTimeMillis() < end;)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(50);
		assertFalse(method.exists());
	}

	@Test
	public void scopePageOfTheWizardGivesTheCheckedProject() throws Exception
	{
		DeadCodeWizard wizard = new DeadCodeWizard();
		WizardDialog dialog = new WizardDialog(view.getSite().getShell(), wizard);
		dialog.create();
		ScopePage page = (ScopePage) wizard.getPages()[0];
		// Nothing is checked yet, so the page is incomplete. Loading a configuration scoped to the
		// project checks it, and the wizard's scope then returns exactly that project.
		assertFalse(page.isPageComplete());
		DeadCodeAnalysisConfiguration configuration = new DeadCodeAnalysisConfiguration();
		configuration.setScopeElements(new IJavaElement[] {project});
		page.load(configuration);
		assertTrue(page.isPageComplete());
		assertEquals(Arrays.asList(project), Arrays.asList(wizard.getScope()));
		dialog.close();
	}

	@Test
	public void stylesOfOverlappingRangesAddUp()
	{
		StyledString label = new StyledString("foobar");
		StyledString.Style dead = new StyledString.Style(null, null);
		dead.setStrikeout(true);
		// Strikeout covers offsets 0 to 6, and the second style covers 3 to 6 because its
		// arguments are start 3 and length 3. Two ranges are expected: 0 to 3 with strikeout only,
		// and 3 to 6 with both styles combined rather than replaced.
		label.colorize(0, 6, dead);
		label.colorize(3, 3, new StyledString.Style(null, "com.lanrivia.deadcode.filterMatch"));
		StyleRange[] ranges = label.toJFace().getStyleRanges();
		assertEquals(2, ranges.length);
		assertTrue(ranges[0].strikeout && ranges[0].background == null);
		assertTrue(ranges[1].strikeout);
		assertEquals(3, ranges[1].start);
		assertNotNull(ranges[1].background);
	}
}
