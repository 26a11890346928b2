/*
 * Discovers mail service providers contributed through this plug-in's extension point and hands
 * out the first one through static methods backed by a single shared instance. Both public methods
 * delegate to private methods that build the provider list on first use. Later calls reuse that
 * list, so discovery runs once per shared instance.
 */
package com.lanrivia.eclipse.mailservice;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;

public class MailService {

  // Relevant extension points.
  protected static final String PLUGIN_ID = "com.lanrivia.eclipse.mailservice";
  protected static final String POINT_ID_MAIL_SERVICE = "mailService";
  
  // Singleton instance.
  private static final MailService UniqueInstance = new MailService();
  
  /**
   * This private constructor ensures this class cannot be instantiated externally.
   */
  private MailService() {
  }

  /**
   * Stays null until the first query; after discovery it holds only MailServiceProvider objects,
   * possibly none.
   */
  private ArrayList providerList;

  /**
   * @return Whether a mail service provider is available.
   */
  public static boolean hasProvider() {
    return UniqueInstance.hasServiceProvider();
  }

  /**
   * @return An instance of the mail service provider (can be null).
   */
  public static MailServiceProvider getProvider() {
    return UniqueInstance.getServiceProvider();
  }
  
  private boolean hasServiceProvider() {
    if (providerList == null) {
      discoverServiceProviders();
    }
    return !providerList.isEmpty();
  }

  private MailServiceProvider getServiceProvider() {
    if (providerList == null) {
      discoverServiceProviders();
    }
    if (providerList.isEmpty()) {
      return null;
    }
    // With several usable contributions, the first one loaded is returned, following the order of
    // the configuration elements.
    return (MailServiceProvider) providerList.get(0);
  }
  
  private void discoverServiceProviders() {
    // discover the providers available through extensions
    providerList = new ArrayList();
    // The list is created before this lookup, so a missing extension point leaves it empty rather
    // than null and discovery is not repeated.
    IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint(PLUGIN_ID, POINT_ID_MAIL_SERVICE);
    if (extensionPoint == null) {
      return;
    }
    IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
    for (int i = 0; i < elements.length; i++) {
      try {
        // Each element is handled separately: a load failure or wrong type is logged and skipped,
        // and the rest still load.
        Object factory = elements[i].createExecutableExtension("class");
        if (factory instanceof MailServiceProvider) {
          providerList.add(factory);
        } else {
          Logger.log("Mail service provider must implement MailServiceProvider: "+elements[i].getAttribute("class"));
        }
      } catch (CoreException e) {
        Logger.log("Could not create mail service provider: "+elements[i].getAttribute("class"), e);
      }
    }
  }
}
