/*
 * Passes the workspace's Java projects to the list dialog as its input, labelled as Java elements.
 * After OK it turns the checked results back into an IJavaProject array.
 */
package com.lanrivia.eclipse.analysis.utilities.ui.dialog;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Lets the user check one or more of the open Java projects of the workspace.
 */
public class ProjectSelectionDialog extends ListSelectionDialog
{
  public ProjectSelectionDialog(Shell parent)
  {
    // The project list is read once, when the dialog is built; it comes from a static method
    // because super must be the first call.
    super(parent, getOpenJavaProjects(), ArrayContentProvider.getInstance(), new JavaElementLabelProvider(),
      "Select the projects:");
    setTitle("Project Selection");
  }

  /**
   * Returns the projects checked when the dialog was closed with OK.
   */
  public IJavaProject[] getJavaProjects()
  {
    Object[] result = getResult();
    // getResult is null when the dialog was cancelled or has not been closed, and that gives an
    // empty array.
    if (result == null)
      return new IJavaProject[0];
    IJavaProject[] projects = new IJavaProject[result.length];
    // The results are elements of the input array, all Java projects, so the copy into the typed
    // array passes arraycopy's element type check.
    System.arraycopy(result, 0, projects, 0, result.length);
    return projects;
  }

  private static IJavaProject[] getOpenJavaProjects()
  {
    try
    {
      return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
    }
    catch (JavaModelException exception)
    {
      // A failure to read the Java model is logged and leaves the dialog with nothing to check.
      Logger.log(exception);
      return new IJavaProject[0];
    }
  }
}
