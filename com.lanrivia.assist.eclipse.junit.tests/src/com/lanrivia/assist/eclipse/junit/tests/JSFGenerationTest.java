package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

/**
 * A class of a JSF project goes to the JSF generator: its test extends Shale's JSF test case, which
 * the JSF extension installs in the test project, where the test compiles, and the values asserted
 * come from running the class inside the JSF environment that ShaleTestCase sets up and takes down
 * around each call.
 */
public class JSFGenerationTest
{
    @Test
    public void jsfClassGetsShaleTestWithValuesFromTheFacesContext() throws Exception
    {
        IJavaProject project = TestProjects.create("Faces", "17");
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(List.of(project.getRawClasspath()));
        for (File jar : new File(System.getProperty("jsf.lib")).listFiles()) entries.add(JavaCore.newLibraryEntry(new Path(jar.getAbsolutePath()), null, null));
        project.setRawClasspath(entries.toArray(new IClasspathEntry[0]), null);
        ICompilationUnit bean = TestProjects.addSource(project, "web", "ViewBean", "package web;\nimport javax.faces.context.FacesContext;\n"
            + "public class ViewBean {\n  public String viewId() {\n    return FacesContext.getCurrentInstance().getViewRoot().getViewId();\n  }\n}\n");
        TestProjects.build();

        assertEquals(new ArrayList<String>(), TestProjects.generateTests(bean));

        IProject testProject = ResourcesPlugin.getWorkspace().getRoot().getProject("FacesTest");
        IFile testFile = testProject.getFile("src/web/ViewBeanTest.java");
        assertTrue(testFile.exists());
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        assertTrue(source, source.contains("extends AbstractJsfTestCase"));
        assertTrue(source, source.contains("assertEquals(\"/viewId\", result)"));
        TestProjects.build();
        assertEquals(new ArrayList<String>(), TestProjects.errors(testProject));
    }
}
