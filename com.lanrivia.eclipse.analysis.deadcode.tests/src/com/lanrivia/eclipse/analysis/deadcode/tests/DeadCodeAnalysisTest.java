/*
 * Builds one small Java project in the workspace, runs the dead code analysis on it the way the
 * popup action does, and checks which types, methods and fields land in the dead set.
 * createProject writes the fixture once for the whole class. Each analyse() call waits for the
 * build and the search index, schedules a fresh job, joins its job family and reads the manager's
 * result set, so every test sees the result of its own run. Two further tests call the HTML report
 * writer and the fully qualified name searcher directly on handles from this project.
 */
package com.lanrivia.eclipse.analysis.deadcode.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeEntryPointsConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJob;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.model.DeadCodeModel;
import com.lanrivia.eclipse.analysis.deadcode.writer.HTMLDeadCodeReportWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dead code analysis of a small project, run as the popup action runs it: a job scheduled through
 * the job manager with the entry points of the project.
 */
public class DeadCodeAnalysisTest
{
	/**
	 * Set once by createProject and shared by every test, so a test that changes the project's
	 * configuration has to undo the change.
	 */
	private static IJavaProject project;

	@BeforeClass
	public static void createProject() throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("deadcode");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		// The Java nature is set before JavaCore.create, so the handle belongs to a real Java
		// project whose classpath can be set below.
		description.setNatureIds(new String[] {JavaCore.NATURE_ID});
		p.setDescription(description, null);
		project = JavaCore.create(p);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		// One source folder plus the default JRE container. Without the JRE, Runnable and String
		// in the fixture sources would not resolve, and Task.run could not be seen as an override.
		project.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()), JavaRuntime.getDefaultJREContainerEntry()}, null);
		// The package folder must exist before write() creates files in it, because IFile.create
		// does not make missing parent folders.
		src.getFolder("p").create(true, true, null);
		// Main is the only class with a main method. It reaches Used.use, helper and Task, while
		// nothing calls unusedPrivate.
		write("src/p/Main.java", "package p; public class Main { public static void main(String[] args) { new Used().use(); helper(); Runnable r = new Task(); }"
			+ " static void helper() {} private void unusedPrivate() {} }");
		write("src/p/Used.java", "package p; public class Used { void use() {} private int unusedField; }");
		write("src/p/Task.java", "package p; class Task implements Runnable { public void run() {} }");
		write("src/p/Unused.java", "package p; public class Unused { void foo() {} }");
		write("src/p/Listed.java", "package p; public class Listed { public void start() {} }");
		// plugin.xml names p.Listed only in an attribute value, and app.properties names
		// p.Configured only as a property value, so only these text references can keep the two
		// classes out of the dead set.
		write("plugin.xml", "<plugin><extension point=\"x\"><a class=\"p.Listed\"/></extension></plugin>");
		write("src/p/Configured.java", "package p; public class Configured { public void start() {} }");
		write("app.properties", "factory=p.Configured\n");
	}

	private static void write(String path, String contents) throws Exception
	{
		// create fails if the file already exists, so the fixture can be written only once, in the
		// @BeforeClass method. The contents are encoded with the platform's default charset.
		project.getProject().getFile(path).create(new ByteArrayInputStream(contents.getBytes()), true, null);
	}

	private static Collection analyse() throws Exception
	{
		// As a user would, start once the workspace is built and JDT's search index is ready.
		Job.getJobManager().join(org.eclipse.core.resources.ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// The search result itself is ignored. WAIT_UNTIL_READY_TO_SEARCH makes the call block
		// until the indexer has caught up, so the analysis never searches an incomplete index.
		new org.eclipse.jdt.core.search.SearchEngine().searchAllTypeNames(null, 0, "Main".toCharArray(),
			org.eclipse.jdt.core.search.SearchPattern.R_EXACT_MATCH, org.eclipse.jdt.core.search.IJavaSearchConstants.TYPE,
			org.eclipse.jdt.core.search.SearchEngine.createWorkspaceScope(), new org.eclipse.jdt.core.search.TypeNameRequestor() {},
			org.eclipse.jdt.core.search.IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		DeadCodeAnalysisConfiguration configuration = new DeadCodeAnalysisConfiguration();
		// Entry points come from the model's stored configuration for this project, so an entry
		// point that a test adds is seen here.
		configuration.setEntryPointsConfiguration(DeadCodeModel.instance().getCombinedEntryPointsConfiguration(new IJavaProject[] {project}));
		configuration.setScopeElements(new IJavaElement[] {project});
		DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(configuration));
		// Joining the family blocks until the scheduled job is done; reading the result set any
		// earlier could return a previous or empty result.
		Job.getJobManager().join(DeadCodeJobManager.DEAD_CODE_JOB_FAMILY, null);
		return DeadCodeJobManager.getInstance().getResultSet().getDeadCode();
	}

	private static IType type(String name) throws Exception
	{
		return project.findType("p." + name);
	}

	/**
	 * Builds the failure message from the element names of the whole dead set, each followed by a
	 * space, e.g. "unusedPrivate unusedField Unused ".
	 */
	private static String names(Collection elements)
	{
		StringBuilder names = new StringBuilder();
		for (Object element : elements)
			names.append(((IJavaElement) element).getElementName()).append(' ');
		return names.toString();
	}

	@Test
	public void findsUnusedMembersAndClassesButNotUsedOnes() throws Exception
	{
		Collection dead = analyse();
		assertTrue(names(dead), dead.contains(type("Main").getMethod("unusedPrivate", new String[0])));
		assertTrue(names(dead), dead.contains(type("Used").getField("unusedField")));
		assertTrue(names(dead), dead.contains(type("Unused")));
		assertFalse(names(dead), dead.contains(type("Main").getMethod("helper", new String[0])));
		assertFalse(names(dead), dead.contains(type("Used").getMethod("use", new String[0])));
		// overrides a library method in a class that is instantiated
		assertFalse(names(dead), dead.contains(type("Task").getMethod("run", new String[0])));
		// named in plugin.xml
		assertFalse(names(dead), dead.contains(type("Listed")));
	}

	@Test
	public void aClassNamedInAPropertiesFileIsNotDead() throws Exception
	{
		Collection dead = analyse();
		assertFalse(names(dead), dead.contains(type("Configured")));
	}

	@Test
	public void anEntryPointOfTheProjectIsNotDead() throws Exception
	{
		// Unused becomes an entry point. Afterwards it must leave the dead set while
		// Main.unusedPrivate stays dead, which shows that an entry point keeps alive only what it
		// reaches.
		DeadCodeEntryPointsConfiguration entryPoints = DeadCodeModel.instance().getEntryPointsConfiguration(project.getProject());
		entryPoints.addEntryPoint(type("Unused"));
		DeadCodeModel.instance().setEntryPointsConfiguration(project.getProject(), entryPoints);
		try
		{
			Collection dead = analyse();
			assertFalse(names(dead), dead.contains(type("Unused")));
			assertTrue(names(dead), dead.contains(type("Main").getMethod("unusedPrivate", new String[0])));
		}
		finally
		{
			// Runs even when an assertion fails, so the project's .codepro folder does not carry
			// over into the other tests that share the project.
			project.getProject().getFolder(".codepro").delete(true, null);
		}
	}

	@Test
	public void htmlReportNamesTheElements() throws Exception
	{
		// The temporary file's name already ends in ".html", so the writer keeps this file instead
		// of appending the extension.
		File file = File.createTempFile("report", ".html");
		new HTMLDeadCodeReportWriter(file, "html").writeReport(new HashSet(Arrays.asList(type("Unused"))),
			new HashSet(Arrays.asList(type("Main").getMethod("main", new String[] {"[QString;"}))));
		String html = new String(Files.readAllBytes(file.toPath()));
		// Labels are fully qualified and include parameter types, so the method appears as
		// "p.Main.main(String[])".
		assertTrue(html, html.contains("p.Unused") && html.contains("p.Main.main(String[])"));
	}

	@Test
	public void qualifiedNamesAreFoundInsideLongerOnes() throws Exception
	{
		// JDT handles can name types that no source file declares, as AB and C are here.
		IPackageFragment p = project.getPackageFragmentRoot(project.getProject().getFolder("src")).getPackageFragment("p");
		IPackageFragment b = project.getPackageFragmentRoot(project.getProject().getFolder("src")).getPackageFragment("B");
		IType ab = p.getCompilationUnit("AB.java").getType("AB");
		IType bc = b.getCompilationUnit("C.java").getType("C");
		FullyQualifiedNameSearcher searcher = new FullyQualifiedNameSearcher(new IType[] {ab, bc});
		// "p.AB" is followed by '.', so it is no match; "B.C" overlaps its end
		assertEquals(Arrays.asList(bc), Arrays.asList(searcher.findIn("x p.AB.C")));
		// Here "p.AB" is followed by '<', which ends the name, so AB is found. The line above
		// shows that a preceding letter does not block a match, since "B.C" begins right after the
		// 'A' of "AB.C".
		assertEquals(Arrays.asList(ab), Arrays.asList(searcher.findIn("<a>p.AB</a>")));
	}
}
