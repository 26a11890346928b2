package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.assist.eclipse.admin.CodeProAdmin;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

/**
 * A file based storage provider.
 */
public class FileStorageProvider extends StorageProvider {

//=========================================================================================
// Class Fields
//=========================================================================================

  /**
   * The maximum number of files paths to store in the cache.
   */
  private static final int MAX_RECENT_FILE_PATHS = 8;

  /**
   * The eclipse path tags supported by the provider.
   *
   * @see org.eclipse.core.runtime.Platform#getLocation()
   * @see org.eclipse.core.runtime.IPath#getDevice()
   */
  private static final String[] ECLIPSE_TAGS = new String[] { "${eclipse.workspace}", //
      "${eclipse.root}", //
      "${eclipse.drive}" };

  /**
   * The eclipse path values that the path tags map to.
   *
   * @see org.eclipse.core.runtime.Platform#getLocation()
   * @see org.eclipse.core.runtime.IPath#getDevice()
   */
  private static final String[] ECLIPSE_VALUES;

//=========================================================================================
// Class Initialization
//=========================================================================================

  /**
   * Properly initializes the class
   */
  static {

    // Get the eclipse workspace root
    IPath workspace = Platform.getLocation();

    // Get the install location for code pro assist
    IPath root;
    // If the install directory can't be resolved, root stays null and the root tag maps to a
    // placeholder, so class loading doesn't fail.
    try {
      // Drops the last two segments, so "/opt/eclipse/plugins/x" becomes "/opt/eclipse".
      root = (new Path(CodeProAdmin.getInstallDir().getPath())).removeLastSegments(2);
    }
    catch (Exception e) {
      root = null;
    }

    // Get the eclipse drive
    String device = (root != null) ? root.getDevice() : workspace.getDevice();
    // The device is null where paths have no drive part. The placeholder keeps nulls out of
    // ECLIPSE_VALUES.
    if (device == null)
      device = "_unkown_eclipse_drive_";

    // Finish creating array
    ECLIPSE_VALUES = new String[] { workspace.toString(), //
        (root != null) ? root.toString() : "_unknown_eclipse_root_", //
        device };
  }
//=========================================================================================
// StorageProvider
//=========================================================================================

  /**
   * Creates a new file based storage location which points to the specified file.
   */
  public IStorageLocation newLocation(File file) {
    return new FileStorageLocation(this, file);
  }

  /**
   * Creates a panel for displaying and editing file based storage locations.
   */
  @Override
  public StorageLocationPanel createLocationPanel(Composite parent, int style) {
    return new FileStorageLocationPanel(this, parent, style);
  }

  /**
   * Returns a list of recently used file paths.
   */
  public String[] getRecentFilePaths() {
    // Stored history wins. The "initpath" attribute is used only while the history is empty, with
    // its tags decoded and then converted to OS form.
    String[] paths = getManager().getUIValues(this, "paths");
    if (paths.length == 0) {
      String initialPath = getExtension().getAttribute("initpath");
      if (initialPath != null && initialPath.length() > 0)
        paths = new String[] { new Path(decodePath(initialPath)).toOSString() };
    }
    return paths;
  }

  /**
   * Adds the specified file path to the list of recently used file paths which can be retrieved
   * from <code>getRecentFilePaths()</code>. This path is added like the most recent value.
   */
  public void addRecentFilePath(String path) {
    // Null and empty paths are ignored. MAX_RECENT_FILE_PATHS is passed as the history limit.
    if (path != null && path.length() > 0)
      getManager().prependToUIValues(this, "paths", path, MAX_RECENT_FILE_PATHS);
  }

//=========================================================================================
// "Magic" Eclipse Paths
//=========================================================================================

  /**
   * Decodes the specified original string by replacing all occurances of supported Eclipse
   * paths with their full values.
   *
   * @param original
   *          The path to be decoded, such as not <code>null</code>.
   */
  public static String decodePath(String original) {
    String result = original;
    // Entry i of ECLIPSE_TAGS maps to entry i of ECLIPSE_VALUES, so both arrays must keep the same
    // length and order. With workspace "/ws", "${eclipse.workspace}/a.xml" becomes "/ws/a.xml".
    for (int i = 0; i < ECLIPSE_TAGS.length; i++)
      result = substitute(result, ECLIPSE_TAGS[i], ECLIPSE_VALUES[i]);
    return result;
  }

  /**
   * Encodes the specified original string by replacing all occurances of supported Eclipse
   * paths with their corresponding tags.
   *
   * @param original
   *          The path to be encoded, may be <code>null</code>.
   */
  public static String encodePath(String original) {
    String result = original;
    if (result != null) {
      // Values are replaced in array order, so the workspace is matched before the root. A
      // workspace inside the root therefore encodes with the workspace tag.
      for (int i = 0; i < ECLIPSE_TAGS.length; i++)
        result = substitute(result, ECLIPSE_VALUES[i], ECLIPSE_TAGS[i]);
    }
    return result;
  }

  /**
   * Substitute all occurrences of <code>oldValue</code> in <code>original</code> with
   * <code>newValue</code>.
   */
  private static String substitute(String original, String oldValue, String newValue) {

    // Ignore substitution with a null value
    if (oldValue == null)
      return original;

    // Attempt to find the first occurrence
    int start = original.indexOf(oldValue);
    // With no match, the same string instance is returned.
    if (start == -1)
      return original;

    // Build up result using the found occurrences
    StringBuffer buf = new StringBuffer();
    int end = 0;
    // Scanning resumes after each match, so matches never overlap and newValue is never rescanned.
    // Replacing "aa" with "b" in "aaa" gives "ba".
    do {
      buf.append(original.substring(end, start));
      buf.append(newValue);
      end = start + oldValue.length();
      start = original.indexOf(oldValue, end);
    }
    while (start != -1);
    buf.append(original.substring(end));
    return buf.toString();
  }

  /**
   * Help with debugging.
   */
  public static void logEclipseTags() {
    for (int i = 0; i < ECLIPSE_TAGS.length; i++)
      Logger.log(ECLIPSE_TAGS[i] + " -> " + ECLIPSE_VALUES[i]);
  }
}
