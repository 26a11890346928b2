/*
 * Keeps a sorted, de-duplicated set of workspace path names of export set files, saved as an XML
 * list in the Ant plugin's state folder and loaded lazily the first time any public method needs
 * it. A quick scan drops entries that no longer resolve to a workspace file and probes each
 * project root for two well-known file names. A full scan walks every accessible project in a
 * cancelable progress dialog, skipping each Java project's output folder, and tests each new .xml
 * file with ExportSet.isValidFile. Changes from scans and additions are written back only when the
 * set changed. The last export set file is kept in memory only and is never saved.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.CodeProAntPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ExportSettings extends JLibUtils
{
  protected static final String[] FILE_NAME_FILTERS = new String[] {
    "*.xml",
    "*.*" };

  private static final String KNOWN_EXPORT_SETS_TAG = "ExportSets";
  private static final String PATH_NAME_TAG = "pathName";

  private static final String EXPORT_SET_TAG = "ExportSet";

  /**
   * Held only in this static field; saveExportSetPathNames does not write it, so it is lost when
   * the plugin restarts.
   */
  private static IFile    _lastExportSetFile;
  /**
   * Null until the first load; the TreeSet keeps names sorted and drops duplicates, so callers get
   * them in alphabetical order.
   */
  private static Collection _exportSetPathNames;

  public static IFile getLastExportSet()
  {
    return _lastExportSetFile;
  }

  public static void setLastExportSet(IFile file)
  {
    _lastExportSetFile = file;
  }

  public static String[] getExportSetPathNames()
  {
    // Lazy load; every public method that touches the set does the same null check first.
    if (_exportSetPathNames == null) loadExportSetPathNames();
    return (String[])
      _exportSetPathNames.toArray(new String[_exportSetPathNames.size()]);
  }

  private static void loadExportSetPathNames()
  {
    // The set is created before the file checks, so a missing or unreadable file leaves an empty
    // set rather than null and does not trigger a reload on the next call.
    _exportSetPathNames = new TreeSet();
    File file = getExportSetPathNamesFile();
    if (!file.exists()) return;
    XMLDocument doc;
    try {
      doc = XMLDocument.fromFile(file);
    }
    catch (Exception e) {
      Logger.log("Load failed: " + file.getPath());
      return;
    }
    // Only ExportSet child elements with a non-empty pathName value are kept; text nodes and other
    // tags are ignored.
    XMLNode[] nodes = doc.getPrimaryElement().getChildren();
    for (int i = 0; i < nodes.length; i++) {
      XMLNode eachNode = nodes[i];
      if (eachNode instanceof XMLElement) {
        XMLElement eachElem = (XMLElement) eachNode;
        if (eachElem.getTagName().equals(EXPORT_SET_TAG)) {
          String pathName = eachElem.getValue(PATH_NAME_TAG, "");
          if (pathName.length() > 0) _exportSetPathNames.add(pathName);
        }
      }
    }
  }

  private static void saveExportSetPathNames()
  {
    // When the set was never loaded there is nothing to write, which keeps an empty list from
    // overwriting the saved file.
    if (_exportSetPathNames == null) return;
    XMLElement primaryElem = new XMLElement(KNOWN_EXPORT_SETS_TAG);
    Iterator iter = _exportSetPathNames.iterator();
    while (iter.hasNext()) {
      String eachPathName = (String) iter.next();
      XMLElement eachElem = new XMLElement(EXPORT_SET_TAG);
      eachElem.setValue(PATH_NAME_TAG, eachPathName);
      primaryElem.addChild(eachElem);
    }
    XMLDocument doc = new XMLDocument();
    doc.addChild(primaryElem);
    File file = getExportSetPathNamesFile();
    try {
      // A failed save is only logged; the in-memory set keeps its changes and will be written
      // again on the next modifying call.
      doc.saveToFile(file);
    }
    catch (Exception e) {
      Logger.log("Save failed: " + file.getPath());
    }
  }

  private static File getExportSetPathNamesFile()
  {
    // The plugin's state location is a per-workspace folder, so each workspace has its own list.
    String stateDir = CodeProAntPlugin.getDefault().getStateLocation().toFile().getPath();
    return new File(stateDir, "exportSets.xml");
  }

  public static boolean quickScanExportSetPathNames()
  {
    boolean modified = false;
    if (_exportSetPathNames == null) loadExportSetPathNames();

    // check for existing export sets
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    // Removing through the iterator avoids a ConcurrentModificationException while pruning entries
    // that are gone or are no longer files.
    Iterator iter = _exportSetPathNames.iterator();
    while (iter.hasNext()) {
      String eachPathName = (String) iter.next();
      IResource res = root.findMember(new Path(eachPathName));
      if ((res != null) && (res.getType() == IResource.FILE)) continue;
      iter.remove();
      modified = true;
    }

    // Only these names directly under each project root are probed, e.g. "/MyProj/build.xml" and
    // "/MyProj/export.xml"; deeper files are left to the full scan.
    String[] allFileNames = { "build.xml", "export.xml" };
    IProject[] allProjects = root.getProjects();
    for (int i = 0; i < allProjects.length; i++) {
      IProject  eachProj = allProjects[i];
      for (int j = 0; j < allFileNames.length; j++) {
        String eachPathName = "/"+eachProj.getName()+"/"+allFileNames[j];
        if (_exportSetPathNames.contains(eachPathName)) continue;
        if (isValidExportSet(root.findMember(new Path(eachPathName)))) {
          _exportSetPathNames.add(eachPathName);
          modified = true;
        }
      }
    }

    if (modified) saveExportSetPathNames();
    return modified;
  }

  public static boolean fullScanExportSetPathNames(Shell shell)
  {
    if (_exportSetPathNames == null) loadExportSetPathNames();
    // A one-element array lets the anonymous operation hand its result back to this method.
    final boolean[] modified = new boolean[1];
    try {
      // Fork runs the scan off the UI thread, and the second true makes the dialog's Cancel button
      // active.
      new ProgressMonitorDialog(shell)
        .run(
          true, // fork - run the scan in another thread
          true, 
          new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor)
            {
              modified[0] = fullScanExportSetPathNames(monitor);
            }
          });
    }
    catch (InterruptedException e) {
      // An interrupted run is treated as modified, so anything added before the interruption still
      // gets saved.
      modified[0] = true;
    }
    catch (InvocationTargetException ex) {
      // The real failure is the wrapped target exception, which is logged and shown to the user.
      Throwable exception = ex.getTargetException();
      Logger.log(exception);
      CodeProUI.showError("Scan failed", exception);
    }
    if (modified[0]) saveExportSetPathNames();
    return modified[0];
  }

  private static boolean fullScanExportSetPathNames(IProgressMonitor monitor)
  {
    boolean modified = false;

    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IProject[] allProjects = root.getProjects();
    // One unit of work per project, matched by monitor.worked(1) at the end of each pass.
    monitor.beginTask("Scan for Export Sets", allProjects.length);
    for (int i = 0; i < allProjects.length; i++) {
      // Cancellation is checked between projects and again between children in the recursive scan,
      // so a cancel keeps what was found so far.
      if (monitor.isCanceled()) break;
      IProject eachProject = allProjects[i];
      if (!eachProject.isAccessible()) continue;

      boolean isJavaProject = false;
      try {
        isJavaProject =
          eachProject.hasNature(JavaCore.NATURE_ID);
      }
      catch (CoreException e) {
        Logger.log(e);
      }

      // Stays null for non-Java projects or when the lookup fails, and then no folder is excluded
      // from the walk.
      IPath outputLocation = null;
      if (isJavaProject) {
        IJavaProject javaProj = JavaCore.create(eachProject);
        if (javaProj != null) {
          try {
            outputLocation = javaProj.getOutputLocation();
          }
          catch (JavaModelException ex) {
            Logger.log(ex);
          }
        }
      }

      monitor.subTask(eachProject.getName());
      if (fullScanExportSetPathNames(eachProject, outputLocation,
            monitor)) {
        modified = true;
      }
      monitor.worked(1);
    }
    monitor.done();
    return modified;
  }

  /**
   * Recursive walk: containers recurse into their members and files are tested; it returns true if
   * any file below was added to the set.
   */
  private static boolean fullScanExportSetPathNames(IResource res, IPath outputLocation,
      IProgressMonitor monitor)
  {
    if (res == null) return false;
    switch (res.getType()) {
    case IResource.FOLDER :
    case IResource.PROJECT :
      boolean modified = false;
      if (monitor != null) monitor.setTaskName(res.getFullPath().toString());
      IResource[] children;
      try {
        children = ((IContainer) res).members();
      }
      catch (CoreException ex) {
        Logger.log(res.getFullPath().toString(), ex);
        return false;
      }
      for (int i = 0; i < children.length; i++) {
        if (monitor != null && monitor.isCanceled()) break;
        // The Java output folder is skipped as a whole. The loop does not stop at the first hit,
        // so every candidate under the container gets added.
        if (children[i].getFullPath().equals(outputLocation)
          || !fullScanExportSetPathNames(children[i], outputLocation, monitor)) continue;
        modified = true;
      }
      return modified;

    case IResource.FILE :
      // Only files with an .xml extension, in any case, are considered; a null extension also
      // fails this test.
      if (!"xml".equalsIgnoreCase(res.getFileExtension())) return false;
      String pathName = res.getFullPath().toString();
      // Known paths skip the file check, which is the costly part of the scan.
      if (_exportSetPathNames.contains(pathName)) return false;
      if (monitor != null) monitor.setTaskName(pathName);
      if (!isValidExportSet(res)) return false;
      _exportSetPathNames.add(pathName);
      return true;
    }
    // Other resource types, such as the workspace root, add nothing.
    return false;
  }

  /**
   * Returns false and skips the save for a duplicate; otherwise saves at once.
   */
  public static boolean addExportSetPathName(String pathName)
  {
    if (_exportSetPathNames == null) loadExportSetPathNames();
    if (_exportSetPathNames.contains(pathName)) return false;
    _exportSetPathNames.add(pathName);
    saveExportSetPathNames();
    return true;
  }

  /**
   * Requires a file with a local file system location, since Eclipse's getLocation returns null
   * for files not stored locally; ExportSet.isValidFile then judges the file's contents.
   */
  public static boolean isValidExportSet(IResource res)
  {
    if (res == null) return false;
    if (res.getType() != IResource.FILE) return false;
    IPath path = res.getLocation();
    if (path == null) return false;
    return ExportSet.isValidFile(path.toFile());
  }
}
