package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * The public interface for a storage location.
 */
public interface IStorageLocation {

//=========================================================================================
// Accessors
//=========================================================================================

  /**
   * Returns the provider for this storage location.
   */
  IStorageProvider getProvider();

  /**
   * Returns the name of this storage location, guranteed not to be <code>null</code>.
   */
  String getName();

  /**
   * Returns the name of the parent storage location or <code>null</code> if there isn't one.
   */
  String getParentName();

//=========================================================================================
// Public API
//=========================================================================================

  /**
   * Returns whether this location exists.
   */
  boolean exists();

  /**
   * Returns whether this location's parent exists.
   */
  boolean parentExists();

  /**
   * Loads and returns a primary XML element backed by this location or <code>null</code> if
   * this location does not exist.
   */
  XMLElement loadElement() throws Exception;

  /**
   * Saves the specified XML element to this location.
   *
   * @throws IllegalParameterException
   *           if <code>element</code> is <code>null</code>.
   */
  void saveElement(XMLElement element) throws Exception;
}
