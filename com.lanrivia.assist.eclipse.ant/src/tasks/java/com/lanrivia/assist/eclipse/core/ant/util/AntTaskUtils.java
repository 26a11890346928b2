package com.lanrivia.assist.eclipse.core.ant.util;

import com.lanrivia.assist.eclipse.core.ant.data.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * AntTaskUtils contains static utility methods to help Ant Tasks do their job.
 * 
 */
public class AntTaskUtils {
  
  /**
   * Prevent instantiation
   */
  private AntTaskUtils() {}

  /**
   * Resolves each {@link FileSet} into its set of matching {@link IResource}s, which
   * it adds to the provided collection.
   * <p>
   * <b>NOTE:</b> If the file does not currently exist inside the workspace, it will not
   * be added as a corresponding {@link IResource} does not exist.  Thus, we implicitly
   * ignore all files which are missing or not expected to be part of the deliverable.
   * </p>
   * 
   * @param antProj the Ant {@link Project} providing context
   * @param fileSets the collection of {@link FileSet}s to resolve
   * @param resources the collection of {@link IResource}s to add the resolved 
   *    resources to
   */
  public static void addResourcesTo(Project antProj, Collection fileSets, Collection resources) {

    // Every element must be a FileSet, or the cast throws ClassCastException. A file matched by
    // several sets is added once per match unless the target collection drops duplicates.
    Iterator iter = fileSets.iterator();
    while (iter.hasNext()) {
      FileSet fileSet = (FileSet) iter.next();
      addResourcesTo(antProj, fileSet, resources);
    }
  }

  /**
   * Resolves the specified {@link FileSet} into its set of matching {@link IResource}s, 
   * which it adds to the provided collection.
   * <p>
   * <b>NOTE:</b> If the file does not currently exist inside the workspace, it will not
   * be added as a corresponding {@link IResource} does not exist.  Thus, we implicitly
   * ignore all files which are missing or not expected to be part of the deliverable.
   * </p>
   * 
   * @param antProj the Ant {@link Project} providing context
   * @param fileSet the {@link FileSet} to resolve
   * @param resources the collection of {@link IResource}s to add the {@link IResource}
   *    objects for each file in the {@link FileSet} to
   */
  private static void addResourcesTo(Project antProj, FileSet fileSet, Collection resources) {

    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    DirectoryScanner scanner = fileSet.getDirectoryScanner(antProj);
    // The base directory is made absolute so that appending the scanner's relative names gives
    // file system locations the workspace root can map back to files.
    IPath dirLoc = new Path(scanner.getBasedir().getAbsolutePath());

    // Only files are returned, never directories, so folders are never added to the collection.
    String[] pathNames = scanner.getIncludedFiles();
    for (int i = 0; i < pathNames.length; i++) {
      IPath fileLoc = dirLoc.append(pathNames[i]);
      // This returns null when the location does not map into the workspace. The fallback below
      // handles that case.
      IFile file = root.getFileForLocation(fileLoc);

      // fall back to any workspace file mapped to this location
      if (file == null) {
        IFile[] files = null;
        // Several workspace files can share one location, for example through linked resources.
        // Only the first is taken, so which one wins depends on the order of the returned array.
        files = root.findFilesForLocation(fileLoc);
        if ((files != null) && (files.length > 0)) {
          file = files[0];
        }
      }

      // only add it if it really exists
      if (file != null) {
        resources.add(file);
      }
    }
  }
  
  /**
   * Resource path-based comparator
   */
  private static final Comparator RESOURCE_PATH_COMPARATOR = new Comparator() {
    // Compares full workspace paths ignoring case, so paths that differ only in case compare
    // equal. Both arguments must be non-null IResources.
    public int compare(Object o1, Object o2) {
      return ((IResource) o1).getFullPath().toString().compareToIgnoreCase(
          ((IResource) o2).getFullPath().toString());
    }
  };
  
  /**
   * Sorts the specified {@link IResource} array by path
   * 
   * @param resources the {@link IResource} array to sort
   */
  public static void sortByPath(IResource[] resources) {
    // Sorts the caller's array in place. Arrays.sort on objects is stable, so resources whose
    // paths differ only in case keep their original relative order.
    Arrays.sort(resources, RESOURCE_PATH_COMPARATOR);
  }
  
  /**
   * Converts the specified {@link Resources} into its corresponding {@link FileSet}s based
   * on the {@link LeadupStructure}.
   * 
   * @param project the Ant {@link Project}
   * @param resources the {@link Resources} to convert
   * @param leadupStructure the {@link LeadupStructure} to adjust the generated 
   *    {@link FileSet}s as appropriate
   * @param excludes the comma-separated list of excludes to globally filter from the Resources
   * @param excludesfile the exclude file to globally filter from the Resources
   * @param includes the comma-separated list of includes to globally filter from the Resources
   * @param includesfile the include file to globally filter from the Resources
   * @return {@link FileSet} array
   */
  public static FileSet[] asFileSets(Project project, Resources resources, LeadupStructure leadupStructure,
      String excludes, File excludesfile, String includes, File includesfile) {
    
    // convert to files & filesets
    ArrayList result = new ArrayList(10);
    // A null Resources yields an empty array, never null.
    if (resources != null) {
      resources.convertToResources();
      Iterator iter = resources.getKnown().iterator();
      while (iter.hasNext()) {
        IResource res = (IResource) iter.next();
        project.log("\tconverting "+res.getFullPath(), Project.MSG_VERBOSE);

        FileSet fileset = new FileSet();
        // Sets the directory and the structure-specific include pattern first. The global filters
        // below are then added on top of it.
        leadupStructure.convert(project, res, fileset);
        // Ant appends these patterns to the ones already set, so every generated FileSet carries
        // the same global filters.
        if (excludes != null) {
          fileset.setExcludes(excludes);
        }
        if (excludesfile != null) {
          fileset.setExcludesfile(excludesfile);
        }
        if (includes != null) {
          fileset.setIncludes(includes);
        }
        if (includesfile != null) {
          fileset.setIncludesfile(includesfile);
        }
        result.add(fileset);
      }
    }
    // One FileSet per known resource, in the iteration order of getKnown.
    return (FileSet[])result.toArray(new FileSet[result.size()]);
  }
    
  /**
   * Creates an {@link IPath} from a string representing a path & possibly using macros.  
   * This method makes the following assumptions:  
   * <code><ul>
   * <li> Paths with macros are absolute.</li>
   * <li> Windows paths do not have macros and always contain devices.</li>
   * </ul></code>
   * Paths are handled by:<ol>
   * <li> Macro --> no additional processing</li>
   * <li> Windows --> no additional processing</li>
   * <li> Relative --> prepended with workspace location</li>
   * <li> UNIX --> prepended with workspace device</li>
   * </ol>
   * Note: if given a <code>null</code> or empty string, we return an empty path.  
   * 
   * @param pathname the path string
   * @return {@link IPath} representing the pathname provided
   */
  public static IPath decodePath(String pathname) {
    
    // Relative paths are resolved against the workspace root location.
    IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    return decodePath(root, pathname);
  }
  
  /**
   * Creates an {@link IPath} from a string representing a path & possibly using macros, 
   * removing the device is it matches the workspace device.  This makes it easier to rectify 
   * server as well as client file paths:  "V:\xyz.txt" and "/xyz.txt" used on the server side
   * map to the same client path using this method, allowing the operation to succeed 
   * regardless of whether the client-side file path was done with or without a device and 
   * regardless of whether or not the system is Windows or Unix, whereas two previously 
   * representations of the 'same path' would fail without further manipulation of the path to 
   * make them consistent.  
   * <code><ul>
   * <li> Paths with macros are absolute.</li>
   * <li> Windows paths do not have macros and always contain devices.</li>
   * </ul></code>
   * Paths are handled by:<ol>
   * <li> Macro --> no additional processing</li>
   * <li> Windows --> device removed if it matches workspace device</li>
   * <li> Relative --> prepended with workspace location</li>
   * <li> UNIX --> unaltered</li>
   * </ol>
   * Note: if given a <code>null</code> or empty string, we return an empty path.  
   * 
   * @param pathname the path string
   * @return {@link IPath} representing the pathname provided
   */
  public static IPath decodePathWithoutDevice(String pathname) {
    
    IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    IPath path = decodePath(root, pathname);
    // Example: with the workspace on C:, "C:/xyz.txt" becomes "/xyz.txt" while "D:/xyz.txt" keeps
    // its device. On UNIX the root has no device, so the path is returned unchanged.
    String device = path.getDevice();
    if ((device != null) && device.equals(root.getDevice())) {
      // only remove the device when one is present and it matches the workspace device
      path = path.setDevice(null);
    }
    return path;
  }
  
  /**
   * Creates an {@link IPath} from a string representing a path & possibly using macros.  
   * This method makes the following assumptions:  
   * <code><ul>
   * <li> Paths with macros are absolute.</li>
   * <li> Windows paths do not have macros and always contain devices.</li>
   * </ul></code>
   * Paths are handled by:<ol>
   * <li> Macro --> no additional processing</li>
   * <li> Windows --> no additional processing</li>
   * <li> Relative --> prepended with workspace location</li>
   * <li> UNIX --> prepended with workspace device</li>
   * </ol>
   * Note: if given a <code>null</code> or empty string, we return an empty path.  
   * 
   * @param root the root {@link IPath} to use, which must not be <code>null</code>
   * @param pathname the path string
   * @return {@link IPath} representing the pathname provided
   */
  public static IPath decodePath(IPath root, String pathname) {
    
    // Null and empty both give an empty path, not the workspace root.
    if ((pathname == null) || (pathname.length() == 0)) {
      return new Path("");
    }
    
    IPath path = new Path(pathname);
    // A path starting with "${" is treated as a macro and left untouched, even if it looks
    // relative. Example with root "C:/ws": "src/a.txt" becomes "C:/ws/src/a.txt", "/tmp/a" becomes
    // "C:/tmp/a", and "D:/a" is unchanged.
    if (!pathname.startsWith("${") && (path.getDevice() == null)) {
      if (!path.isAbsolute()) {
        // relative path --> put it in Eclipse
        path = root.append(path);
      } else {
        // UNIX Path: assign the Eclipse device since none was specified
        path = path.setDevice(root.getDevice());
      }
    }
    
    return path;
  }
  
  /**
   * Checks the task name against the known deprecated task names and
   * will log a deprecation warning with the preferred task name.
   * 
   * @param project the Ant {@link Project}
   * @param name the task name to check
   */
  public static void checkTaskName(Project project, String name) {
    
    // return immediately if we're using the correct name
    if (name.startsWith("codepro.")) {
      // Names that already carry the prefix are accepted silently.
      return;
    }
    
    // determine the equivalent new name
    String newName;
    // This only logs a warning and never renames the task.
    if (name.equals("InitEclipseProperties")) {
      newName = "codepro.initProperties";
    } else if (name.equals("InitExportProperties")) {
      newName = "codepro.initExport";
    } else if (name.equals("PropertyPrompt")) {
      newName = "codepro.prompt";
    } else {
      // the default rule is to change the case of the first letter
      newName = 
          "codepro." + 
          new String(new char[] { Character.toLowerCase(name.charAt(0)) }) +
          name.substring(1);
    }
    
    // issue the warning
    project.log(
        "WARNING! Please use new task name \""+newName+"\" rather than deprecated task name \""+name+"\"",
        Project.MSG_WARN);
  }
}
