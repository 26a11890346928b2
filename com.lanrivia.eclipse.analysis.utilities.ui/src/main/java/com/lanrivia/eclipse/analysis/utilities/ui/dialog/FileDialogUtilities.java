package com.lanrivia.eclipse.analysis.utilities.ui.dialog;

import com.lanrivia.eclipse.analysis.utilities.ui.PlatformUIUtilities;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Convenience methods for displaying and manipulating file dialogs
 */
public class FileDialogUtilities
{
  private FileDialogUtilities()
  {
  }

  /**
   * Open the file path browser.
   *
   * @param pathName the initial selected path.  Can be null
   * @param existingFilesOnly if true, only existing files are selected; if false, the user can enter new filenames.
   * @param defaultExtension the extension used for new filenames
   * @param fileNameFilters The file name filter list.  Each extension is separated with a semicolon.  Can be null.
   * @return The path selected by the user or null if the dialog was cancelled.
   */
  public static IPath openPathBrowser(Shell shell, String pathName, boolean existingFilesOnly, String defaultExtension, String[] fileNameFilters)
  {
    // Create the dialog with the proper style
    FileDialog dialog = new FileDialog(shell != null ? shell : PlatformUIUtilities.getShell(), existingFilesOnly ? SWT.OPEN : SWT.SAVE);

    // Optional file name filter list
    if (fileNameFilters != null)
    {
      // The initial path is applied only when a filter list is given.
      dialog.setFilterExtensions(fileNameFilters);

      // Optional initial file path
      if (pathName != null)
      {
        // The path is split at the last separator. For example, "/tmp/out.txt" gives filter path
        // "/tmp" and file name "out.txt".
        int i = pathName.lastIndexOf(File.separator);
        if (i != -1)
        {
          dialog.setFilterPath(pathName.substring(0, i));
          dialog.setFileName(pathName.substring(i+1));
        }
        else
        {
          dialog.setFileName(pathName);
        }
      }

    }

    // Open the dialog and return the fully qualified file name selected by the user
    String fileName = dialog.open();
    if (fileName == null)
      return null;

    // Tack on the default extension
    IPath path = new Path(fileName);
    // Only save dialogs get the default extension. For example, with "xml", "report" becomes
    // "report.xml" and "report." becomes "report.xml". An existing extension is kept.
    if (!existingFilesOnly && defaultExtension != null)
    {
      String ext = path.getFileExtension();
      if (ext == null)
        path = new Path(fileName + "." + defaultExtension);
      else if (ext.length() == 0)
        path = new Path(fileName + defaultExtension);
    }
    return path;
  }
}
