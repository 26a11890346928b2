package com.lanrivia.assist.eclipse.analysis.general.external;

import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NullAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Rebuilds filters and resources from the attributes that AnalysisExporter writes.
 */
public abstract class AnalysisImporter
{
  /**
   * Return a new analysis resource filter initialized based on the contents of the given element.
   * 
   * @param element the element whose contents are to be parsed
   * @return a new analysis resource filter initialized based on the contents of the given element
   */
  protected AnalysisResourceFilter parseResourceFilter(XMLElement element)
  {
    String filterType = element.getValue("filterType");

    if (filterType.equals("null"))
    {
      return new NullAnalysisResourceFilter();
    }
    else if (filterType.equals("pattern"))
    {
      String inclusion = element.getValue("inclusion");
      String exclusion = element.getValue("exclusion");
      // Patterns are comma separated, e.g. "a,b" gives the two patterns "a" and "b".
      return new PatternBasedAnalysisResourceFilter(
          StringUtilities.splitString(inclusion, ",", false),
          StringUtilities.splitString(exclusion, ",", false));
    }

    // Any other filter type gives null rather than an exception, so callers must check for it.
    return null;
  }

  /**
   * Return the resource object for the given element.
   * 
   * @param element the element whose contents are to be parsed
   * @return the resource object for the given element
   */
  protected IResource parseResource(XMLElement element)
  {
    return toResource(element.getValue("type"), element.getValue("path"));
  }

  /**
   * Return the object for the given value from the element.
   * 
   * @param element the element whose contents are to be parsed
   * @return the object for the given value from the element
   * @throws XMLException if the object cannot be parsed
   */
  protected Object parseObject(XMLElement element)
    throws XMLException
  {
    String className = element.getValue("type");
    String stringValue = element.getValue("value");

    if (className.equals("java.lang.String"))
    {
      return stringValue;
    }
    else if (className.equals("java.lang.Integer"))
    {
      try
      {
        return Integer.valueOf(stringValue);
      }
      catch (NumberFormatException e)
      {
        // A value that is not a number gives null, the same result as an unknown type.
        return null;
      }
    }

    // We aren't supposed to get here
    return null;
  }

  /**
   * Return the string representation of the given value, replacing null with "null".
   * 
   * @param value the value whose string representation is to be returned
   * @return the string representation of the given value, replacing null with "null"
   */
  protected String toString(Object value)
  {
    return value == null ? "null" : value.toString(); //$NON-NLS-1$
  }

  /**
   * Return the integer array corresponding to the given comma-separated list of strings.
   * 
   * @param commaSeparatedList a string containing a list of comma-separated integer values
   * @return the integer array corresponding to the given comma-separated list of strings
   */
  protected int[] toIntArray(String commaSeparatedList)
  {
    String[] stringArray = StringUtilities.splitString(commaSeparatedList, ",", false, false);
    int count = stringArray.length;
    int[] result = new int[count];

    for (int i = 0; i < count; i++)
    {
      // Every item must be an integer, e.g. "1,2,3" gives {1, 2, 3} and "" gives {}; any other item throws
      // NumberFormatException.
      result[i] = Integer.parseInt(stringArray[i]);
    }

    return result;
  }

  /**
   * Return the resource for the given type and path. If the type is not known, the folder for the path is returned if it
   * exists, the file otherwise.
   * 
   * @param typeString the type of resource
   * @param path the path of the resource
   * @return the resource corresponding to the given parameters
   */
  protected IResource toResource(String typeString, String path)
  {
    // Return null if no path is specified
    if (null == path || path.length() == 0)
    {
      return null;
    }

    // Determine the type
    int type = -1;
    if (typeString != null)
    {
      try
      {
        // A type that is not a number leaves -1, so the resource is found by guessing from the
        // path below.
        type = Integer.parseInt(typeString);
      }
      catch (Throwable e)
      {
      }
    }

    // Find the resource
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    if (type == IResource.ROOT)
    {
      return root;
    }
    else if (type == IResource.PROJECT || path.lastIndexOf('/') == 0)
    {
      if (path.length() == 1)
      {
        return null;
      }

      IProject project = root.getProject(path.substring(1));
      if (project != null)
      {
        // With no project, this falls through to the folder and file guesses.
        return project;
      }
    }
    else if (type == IResource.FOLDER)
    {
      return root.getFolder(new Path(path));
    }
    else if (type == IResource.FILE)
    {
      return root.getFile(new Path(path));
    }

    // Try to treat the unknown as a folder
    try
    {
      // The folder is returned only if it exists; the file below is returned whether it exists or
      // not.
      IFolder folder = root.getFolder(new Path(path));
      if (folder.exists())
      {
        return folder;
      }
    }
    catch (Exception e)
    {
    }

    // Try to treat the unknown as a file
    try
    {
      return root.getFile(new Path(path));
    }
    catch (Exception e)
    {
    }

    return null;
  }
}
