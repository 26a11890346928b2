/*
 * Builds a small Java project for the user-interface tests and runs the plug-in's popup actions on
 * it, as the workbench would. A popup action is found by id in the popupMenus contributions and
 * instantiated from its class attribute. It is given the selection and run. The caller then waits
 * for the job family the action starts, and pending display events are dispatched so the views can
 * update. Quick-fix markers left on a file are matched back to audit violations by identifier.
 */
package com.lanrivia.assist.eclipse.analysis.ui;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * A small Java project in the test workspace, and the popup actions of the plug-in run on it as
 * the workbench runs them.
 */
public class TestProject
{
  /**
   * Any project with the same name is replaced. The new project gets the Java nature, src and
   * src/p, the default JRE, and bin as output. It then receives one source file with a lower-case
   * class name, an unused local and two public methods, for the tests to audit.
   */
  public static IProject create(String name) throws Exception
  {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    if (project.exists()) project.delete(true, true, null);
    project.create(null);
    project.open(null);
    IProjectDescription description = project.getDescription();
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    IJavaProject javaProject = JavaCore.create(project);
    project.getFolder("src").create(true, true, null);
    project.getFolder("src/p").create(true, true, null);
    javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
      JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
    write(project, "src/p/lowerName.java",
        "package p;\n"
      + "class lowerName {\n"
      + "  public int compute(int value) {\n"
      + "    int unused = 1;\n"
      + "    if (value > 0) { return value * 2; }\n"
      + "    return 0;\n"
      + "  }\n"
      + "  public void reset() { }\n"
      + "}\n");
    return project;
  }

  /**
   * The file must not exist yet and its folders must already be there, because this only creates;
   * unlike the rule test project's writer, it makes no folders.
   */
  public static IFile write(IProject project, String path, String text) throws Exception
  {
    IFile file = project.getFile(path);
    file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
    return file;
  }

  /**
   * The quick-fix audit marker on the file whose violation has the given identifier, or null.
   */
  public static IMarker quickFixMarker(IFile file, String violationId) throws Exception
  {
    // Only markers of exactly this type on the file itself are examined: subtypes are excluded and
    // the depth is zero.
    for (IMarker candidate : file.findMarkers("com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker", false, IResource.DEPTH_ZERO))
    {
      // A marker the manager cannot map to a violation gives null and is skipped.
      AuditViolation violation = AuditManager.getInstance().getViolation(candidate);
      if (violation != null && violationId.equals(violation.getIdentifier())) return candidate;
    }
    return null;
  }

  /**
   * Run the popup action of the given id, as its plugin.xml declares it, on the selection; wait
   * for the jobs of the family it starts, and for the views they update.
   */
  public static void runAction(String actionId, Object selected, String jobFamily) throws Exception
  {
    // Every contribution to the popupMenus extension point is searched; the first action whose id
    // matches is run.
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus");
    for (IConfigurationElement contribution : elements)
    {
      for (IConfigurationElement action : contribution.getChildren("action"))
      {
        if (actionId.equals(action.getAttribute("id")))
        {
          // Instantiates the delegate from the class named in the contribution.
          IObjectActionDelegate delegate = (IObjectActionDelegate) action.createExecutableExtension("class");
          // A plain action stands in for the menu item the delegate is told about.
          Action proxy = new Action() { };
          // The selection is given before run, as the workbench does when a menu opens, so run
          // sees the selected element.
          delegate.selectionChanged(proxy, new StructuredSelection(selected));
          delegate.run(proxy);
          // Returns when no job of the family is still queued or running.
          Job.getJobManager().join(jobFamily, null);
          flushEvents();
          return;
        }
      }
    }
    // Reached only if no contribution declares the id.
    throw new AssertionError("No action " + actionId);
  }

  /**
   * Must be called on the user-interface thread, because Display.getCurrent is null on any other
   * thread.
   */
  public static void flushEvents()
  {
    Display display = Display.getCurrent();
    // Dispatches events for about half a second and sleeps 20 ms between rounds, so events posted
    // asynchronously by finished jobs are also handled. An interrupt ends the wait early.
    long end = System.currentTimeMillis() + 500;
    while (System.currentTimeMillis() < end)
    {
      while (display.readAndDispatch()) { }
      try { Thread.sleep(20); } catch (InterruptedException e) { return; }
    }
  }
}
