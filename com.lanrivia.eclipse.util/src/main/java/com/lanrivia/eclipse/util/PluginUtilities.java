package com.lanrivia.eclipse.util;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * 
 * Plug-in helpers: answers a plug-in's id, name, version and the URLs of its install location and its files.
 * 
 */
public class PluginUtilities
{
  private PluginUtilities()
  {
  }

  public static String getId(Plugin plugin)
  {
    return plugin.getBundle().getSymbolicName();
  }

  /**
   * Answers the plug-in's Bundle-Name, or its id where it has none.
   */
  public static String getName(Plugin plugin)
  {
    String name = plugin.getBundle().getHeaders().get(Constants.BUNDLE_NAME);
    return name != null ? name : getId(plugin);
  }

  /**
   * Answers the version of the plug-in with the given id, or <code>null</code> if it is not installed.
   */
  public static Version getVersion(String pluginId)
  {
    Bundle bundle = Platform.getBundle(pluginId);
    return bundle == null ? null : bundle.getVersion();
  }

  /**
   * Answers the URL of the plug-in's install location, or <code>null</code> if it is not installed.
   */
  public static URL getInstallUrl(String pluginId)
  {
    Bundle bundle = Platform.getBundle(pluginId);
    return bundle == null ? null : bundle.getEntry("/");
  }

  /**
   * Answers the URL of a file in the plug-in with the given id, or <code>null</code> if there is none.
   */
  public static URL getUrl(String pluginId, String path)
  {
    Bundle bundle = Platform.getBundle(pluginId);
    return bundle == null ? null : bundle.getEntry(path);
  }

  /**
   * Answers the URL of a file in the plug-in, or <code>null</code> if the plug-in or the file is not there.
   */
  public static URL getUrl(Plugin plugin, String path)
  {
    return plugin == null ? null : plugin.getBundle().getEntry(path);
  }
}
