/*
 * Creates a Java project named "indexer" with one source folder and the default JRE, writes three
 * compilation units into package p, then checks the answers of the index against them. The
 * class-level setup runs once, so both tests share the same project and files. The second test
 * rewrites C. Neither A nor B refers to C, and the first test only queries A, so the tests pass in
 * either order. Results are compared as sorted "Type.member" strings built by names, so the order
 * in which the index returns locations does not matter.
 */
package com.lanrivia.eclipse.analysis.indexer.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaLayers;
import com.lanrivia.eclipse.analysis.indexer.index.layers.reverse_edges.ReverseEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.TypeLocation;
import com.lanrivia.eclipse.analysis.indexer.standard.StandardDriver;
import com.lanrivia.eclipse.analysis.indexer.workspace.driver.WorkspaceIndexingDriver;

import java.io.ByteArrayInputStream;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workspace index answering references, subclasses and method calls of a small project.
 */
public class JavaIndexerTest
{
	/**
	 * Set once by createProject and read by every test and by write.
	 */
	private static IJavaProject project;

	@BeforeClass
	public static void createProject() throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("indexer");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		// With the Java nature the project is treated by JDT as a Java project, so search and type
		// hierarchies include its sources.
		description.setNatureIds(new String[] {JavaCore.NATURE_ID});
		p.setDescription(description, null);
		project = JavaCore.create(p);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		// The source folder is the only source root; the JRE container lets Runnable and System in
		// A resolve, so bindings and search matches are complete.
		project.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()), JavaRuntime.getDefaultJREContainerEntry()}, null);
		// Package folder p must exist before write creates files under src/p.
		src.getFolder("p").create(true, true, null);
		// A writes f in set(), reads f inside a lambda held by field r, B extends A and reads f,
		// and C has one caller-to-callee call for the layer test.
		write("A", "package p; public class A { int f; void set() { f = 1; } Runnable r = () -> System.out.println(f); }");
		write("B", "package p; class B extends A { int read(A a) { return a.f; } }");
		write("C", "package p; class C { void caller() { callee(); } void callee() {} }");
	}

	/**
	 * Creates the file or replaces its contents; the second test uses this to change C after it
	 * has been indexed.
	 */
	private static IFile write(String name, String source) throws Exception
	{
		IFile file = project.getProject().getFile("src/p/" + name + ".java");
		if (file.exists())
			file.setContents(new ByteArrayInputStream(source.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(source.getBytes()), true, null);
		return file;
	}

	/**
	 * A TreeSet sorts the names and drops duplicates; every location must hold a member, because a
	 * null from unpackMemberOrNull fails on the next call with a NullPointerException.
	 */
	private static Set<String> names(Location[] locations)
	{
		Set<String> names = new TreeSet<String>();
		for (Location location : locations)
		{
			IMember member = JavaIndexer.unpackMemberOrNull(location);
			names.add(member.getDeclaringType().getElementName() + "." + member.getElementName());
		}
		return names;
	}

	@Test
	public void referencesOfAFieldNameTheMembersUsingIt() throws Exception
	{
		IType a = project.findType("p.A");
		// the read in the lambda counts for the field that holds it
		assertEquals("[A.r, A.set, B.read]", names(JavaIndexer.getReferences(a.getField("f"), null).getResult()).toString());
		// Only direct subtypes are returned, so B is the single subclass of A.
		Location[] subclasses = JavaIndexer.getSubclasses(a).getResult();
		assertEquals(1, subclasses.length);
		assertEquals("B", ((TypeLocation) subclasses[0]).getType().getElementName());
	}

	@Test
	public void methodCallsLayerFollowsSourceChanges() throws Exception
	{
		WorkspaceIndexingDriver driver = StandardDriver.instance();
		IType c = project.findType("p.C");
		// Asks the METHOD_CALLS layer for every source with an edge to C.callee.
		ReverseEdgesQuery query = new ReverseEdgesQuery(new MethodLocation(c.getMethod("callee", new String[0])), driver.getConfiguration().getLayer(JavaLayers.METHOD_CALLS));
		driver.execute(query);
		assertEquals("[C.caller]", names(query.getSources()).toString());

		// After the call is removed, the same query must find no source, so the driver has to pick
		// up the changed file before answering.
		write("C", "package p; class C { void caller() { } void callee() {} }");
		driver.execute(query);
		assertEquals(0, query.getSources().length);
	}
}
