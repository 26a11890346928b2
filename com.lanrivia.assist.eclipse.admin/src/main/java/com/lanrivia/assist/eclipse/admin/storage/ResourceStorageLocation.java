package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * An implementation of a resource based storage location.
 */
public class ResourceStorageLocation implements IStorageLocation {

//=========================================================================================
// Fields
//=========================================================================================

  /**
   * The provider for this location.
   */
  private final ResourceStorageProvider _provider;

  /**
   * The file in the platform backing this location.
   */
  private final IFile _file;

//=========================================================================================
// Constructors
//=========================================================================================

  /**
   * Creates a new resource based storage location.
   *
   * @param provider
   *          The provider creating this location, such as not <code>null</code>.
   * @param file
   *          The file in the platform backing this location, such as not <code>null</code>.
   */
  ResourceStorageLocation(ResourceStorageProvider provider, IFile file) {
    // Both arguments are checked before any field is set.
    JLibUtils.checkParameter("provider", provider != null);
    JLibUtils.checkParameter("file", file != null);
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
    // This is the full workspace path, such as "/proj/dir/a.xml", not a file-system location.
    return _file.getFullPath().toString();
  }

  /**
   * Returns the name of the parent storage location or <code>null</code> if there isn't one.
   */
  @Override
  public String getParentName() {
    // For a file, the parent is a folder or project.
    return _file.getParent().getFullPath().toString();
  }

//=========================================================================================
// Public API
//=========================================================================================

  /**
   * Returns whether this location exists.
   */
  @Override
  public boolean exists() {
    return _file.exists();
  }

  /**
   * Returns whether this location's parent exists.
   */
  @Override
  public boolean parentExists() {
    return _file.getParent().exists();
  }

  /**
   * Loads and returns a primary XML element backed by this location or <code>null</code> if
   * this location does not exist.
   */
  @Override
  public XMLElement loadElement() throws Exception {
    // exists() reports the workspace resource tree.
    if (!exists())
      return null;
    return XMLDocument.fromInputStream(_file.getContents()).getPrimaryElement();
  }

  /**
   * Saves the specified XML element to this location.
   *
   * @throws IllegalParameterException
   *           if <code>element</code> is <code>null</code>.
   */
  @Override
  public void saveElement(XMLElement element) throws Exception {
    JLibUtils.checkParameter("element", element != null);
    XMLDocument doc = new XMLDocument();
    doc.addChild(element);
    InputStream input = doc.asInputStream();
    // With force false, an existing file is overwritten and local history is kept. A file out of
    // sync with the file system makes these calls throw.
    if (exists())
      _file.setContents(input, false, true, null);
    else {
      // Missing parent folders must exist before create is called.
      createParents(_file);
      _file.create(input, false, null);
    }
  }

  /**
   * If necessary, creates parent directories in order to save the specified resource.
   */
  private void createParents(IResource res) throws Exception {
    IContainer parent = res.getParent();
    // Recursion stops at the project, which is not an IFolder. A missing project is not created
    // here.
    if (parent instanceof IFolder) {
      IFolder folder = (IFolder) parent;
      if (!folder.exists()) {
        // Ancestors are created first, so each folder is made inside an existing parent.
        createParents(folder);
        folder.create(false, true, null);
      }
    }
  }

  /**
   * Return the eclipse file this location points to
   */
  public IFile getFile() {
    return _file;
  }

//=========================================================================================
// Object
//=========================================================================================

  /**
   * Returns whether this object is the same as the specified object.
   */
  @Override
  public boolean equals(Object obj) {
    // Equality and hashCode use only the IFile; the provider is ignored.
    if (obj instanceof ResourceStorageLocation)
      if (_file.equals(((ResourceStorageLocation) obj).getFile()))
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
