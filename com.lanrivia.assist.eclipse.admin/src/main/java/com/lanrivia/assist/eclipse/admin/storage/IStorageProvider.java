package com.lanrivia.assist.eclipse.admin.storage;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 * The public interface for a storage provider.
 */
public interface IStorageProvider {

//=====================================================================================
// Initialization
//=====================================================================================

  /**
   * Initializes the storage provider
   * with all of it's parameters before it is used.
   *
   * @param manager
   *          The storage provider's manager that is managing this provider.
   * @param config
   *          The configuration element to initialize this provider from.
   */
  void initProvider(StorageManager manager, IConfigurationElement config) throws Exception;

//=====================================================================================
// Accessors
//=====================================================================================

  /**
   * Returns the provider's id.
   *
   * @see #getUse
   */
  String getIdentifier();

  /**
   * Returns the provider's name.
   *
   * @see #getUse
   */
  String getName();

  /**
   * Returns the provider's use.
   *
   * @see #getName
   */
  StorageProviderUse getUse();

//=====================================================================================
// Domain Object Storage
//=====================================================================================

  /**
   * Create a new StorageLocationPanel of this providers type.
   */
  StorageLocationPanel createLocationPanel(Composite parent, int style);
}
