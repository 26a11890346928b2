/*
 * Static helpers over the Eclipse extension registry: they look up extension points, find the
 * plug-in id behind an extension or configuration element, turn a location attribute into a URL,
 * Path or File, and print a configuration element tree as indented XML-like text. getFile builds
 * on getPath, which builds on getUrl, so all three return null in the same cases. Relative
 * locations are resolved inside the declaring bundle and turned into file URLs through
 * URLUtilities.
 */
package com.lanrivia.eclipse.util;

import java.io.File;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ExtensionPointUtilities
{
  private ExtensionPointUtilities()
  {
  }

  public static IExtensionPoint getExtensionPoint(String pluginId, String extensionPointName)
  {
    return Platform.getExtensionRegistry().getExtensionPoint(pluginId, extensionPointName);
  }

  public static String getPluginId(IExtension extension)
  {
    return extension.getNamespaceIdentifier();
  }

  public static String getPluginId(IConfigurationElement configurationElement)
  {
    return getPluginId(configurationElement.getDeclaringExtension());
  }

  /**
   * Returns null when the attribute is absent or cannot be resolved. An absolute filesystem path
   * becomes a file URL directly, and any other value is looked up as an entry path inside the
   * bundle that declared the extension.
   */
  public static URL getUrl(IConfigurationElement configurationElement, String locationAttributeName)
  {
    String path = configurationElement.getAttribute(locationAttributeName);

    if (path == null)
    {
      return null;
    }

    File file = new File(path);
    
    if (file.isAbsolute())
    {
      try
      {
        return file.toURL();
      }
      catch (MalformedURLException murlex)
      {
      }
    }
    else
    {
      try
      {
        String pluginId = configurationElement.getDeclaringExtension().getNamespaceIdentifier();
        // The namespace identifier serves as the bundle symbolic name.
        Bundle bundle = Platform.getBundle(pluginId);
        return URLUtilities.toFileURL(bundle.getEntry(path));
      }
      catch (Exception ex) {}
    }
    
    return null;
  }

  public static Path getPath(IConfigurationElement configurationElement, String locationAttributeName)
  {
    URL url = getUrl(configurationElement, locationAttributeName);
    
    if (url == null)
    {
      return null;
    }
    
    // Only the URL's path part is kept, so any query string is dropped.
    return new Path(url.getFile());
  }

  public static File getFile(IConfigurationElement configurationElement, String locationAttributeName)
  {
    Path path = getPath(configurationElement, locationAttributeName);
    
    if (path == null)
    {
      return null;
    }
    
    return path.toFile();
  }

  public static void printExtension(PrintWriter out, IConfigurationElement configurationElement)
  {
    printExtension(out, "", configurationElement);
  }

  /**
   * Prints the element recursively. With prefix "", an element a with attribute x="1" and no
   * children prints "<a", then six spaces and x = "1", then "/>".
   */
  public static void printExtension(PrintWriter out, String prefix,
      IConfigurationElement configurationElement)
  {

    String[] attributeNames = configurationElement.getAttributeNames();
    IConfigurationElement[] children = configurationElement.getChildren();
    out.print(prefix);
    out.print('<');
    out.println(configurationElement.getName());
    for (int nameIndex = 0; nameIndex < attributeNames.length; nameIndex++)
    {
      out.print(prefix);
      out.print("      ");
      out.print(attributeNames[nameIndex]);
      out.print(" = \"");
      out.print(configurationElement.getAttribute(attributeNames[nameIndex]));
      out.println('"');
    }
    if (children.length == 0)
    {
      out.print(prefix);
      out.println("/>");
    }
    else
    {
      // Each nesting level adds three spaces, so grandchildren of a top call with prefix "" start
      // at six.
      String newPrefix = new StringBuffer().append(prefix).append("   ").toString();
      for (int childIndex = 0; childIndex < children.length; childIndex++)
        printExtension(out, newPrefix, children[childIndex]);

      out.print(prefix);
      out.print("</");
      out.print(configurationElement.getName());
      out.println(">");
    }
  }

}
