package com.lanrivia.assist.eclipse.admin.storage;

/**
 * A listener that can register with a storage panel to receive notification of content
 * changes in that panel.
 */
public interface IStoragePanelListener {

//=========================================================================================
// Public API
//=========================================================================================

  /**
   * The content of the specified storage panel has changed such that its storage location has
   * changed.
   */
  public void contentChanged(StoragePanel panel);
}
