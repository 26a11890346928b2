package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * An implementation of a file based storage location.
 */
public class FileStorageLocation extends JLibUtils implements IStorageLocation {

//=========================================================================================
// Fields
//=========================================================================================

  /**
   * The provider for this location.
   */
  private final FileStorageProvider _provider;

  /**
   * The file backing this location.
   */
  private final File _file;

//=========================================================================================
// Constructors
//=========================================================================================

  /**
   * Creates a new file based storage location.
   *
   * @param provider
   *          The provider creating this location, such as not <code>null</code>.
   * @param file
   *          The file backing this location, such as not <code>null</code>.
   */
  FileStorageLocation(FileStorageProvider provider, File file) {
    // Both arguments are checked before any field is set, so a failed check never leaves a
    // half-built location. The getters below rely on neither field being null.
    checkParameter("file", file != null);
    checkParameter("provider", provider != null);
    _provider = provider;
    _file = file;
  }

//=========================================================================================
// Basic Accessors
//=========================================================================================

  /**
   * Returns the provider for this storage location which will never be <code>null</code>.
   */
  @Override
  public IStorageProvider getProvider() {
    return _provider;
  }

  /**
   * Returns the name of this storage location, guranteed not to be <code>null</code>.
   */
  @Override
  public String getName() {
    // This is the path exactly as given to the constructor, relative or absolute. Two locations
    // that spell the same file differently get different names.
    return _file.getPath();
  }

  /**
   * Returns the name of the parent storage location or <code>null</code> if there isn't one.
   */
  @Override
  public String getParentName() {
    // Returns null when the path has no parent part, as with a bare "a.xml".
    return _file.getParent();
  }

  /**
   * Returns the file backing this location, guranteed not to be <code>null</code>.
   */
  public File getFile() {
    return _file;
  }

//=========================================================================================
// Public API
//=========================================================================================

  /**
   * Returns whether this location exists: a settings location is a file, never a folder.
   */
  @Override
  public boolean exists() {
    return _file.isFile();
  }

  /**
   * Returns whether this location's parent exists.
   */
  @Override
  public boolean parentExists() {
    return _file.getAbsoluteFile().getParentFile().exists();
  }

  /**
   * Loads and returns a primary XML element backed by this location or <code>null</code> if
   * this location does not exist.
   */
  @Override
  public XMLElement loadElement() throws Exception {
    // A missing file gives null instead of a parse exception.
    if (!_file.exists())
      return null;
    return XMLDocument.fromFile(_file).getPrimaryElement();
  }

  /**
   * Saves the specified XML element to this location.
   *
   * @throws IllegalParameterException
   *           if <code>element</code> is <code>null</code>.
   */
  @Override
  public void saveElement(XMLElement element) throws Exception {
    checkParameter("element", element != null);
    XMLDocument doc = new XMLDocument();
    doc.addChild(element);
    // Creates any missing parent directories before the write. Its boolean result is ignored.
    _file.getAbsoluteFile().getParentFile().mkdirs();
    doc.saveToFile(_file);
    // This runs only after the file is written, so the workspace picks up the new contents. Files
    // outside the workspace are skipped inside.
    refreshResource();
  }

//=========================================================================================
// Private API
//=========================================================================================

  /**
   * Refresh the resource if the file is in the workspace.
   */
  private void refreshResource() throws CoreException {

    // Find the corresponding workspace file
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // An absolute path is used because getFileForLocation maps file-system locations. Null means
    // no workspace file maps to this file.
    IFile file = root.getFileForLocation(new Path(_file.getAbsolutePath()));

    // If the file is not part of the workspace, then nothing more to do
    if (file == null)
      return;

    // Otherwise, ensure that it is in sync with the file system
    file.refreshLocal(IResource.DEPTH_ZERO, null);
  }

//=========================================================================================
// Object
//=========================================================================================

  /**
   * Returns whether this object is the same as the specified object.
   */
  @Override
  public boolean equals(Object obj) {
    // Equality and hashCode use only the backing File, so the provider is ignored. File compares
    // path strings, so "x/../a.xml" and "a.xml" are not equal.
    if (obj instanceof FileStorageLocation)
      if (_file.equals(((FileStorageLocation) obj).getFile()))
        return true;
    return false;
  }

  /**
   * Returns the hash code for this object.
   */
  @Override
  public int hashCode() {
    return _file.hashCode();
  }
}
