package com.lanrivia.assist.eclipse.analysis.general.external;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NullAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Preferences;

/**
 * Base for exporters that write analyses as XML through one shared XMLWriter; AnalysisImporter
 * reads the same attribute names and filter types back.
 */
public abstract class AnalysisExporter
{
  /**
   * The writer used to output the results.
   */
  protected XMLWriter writer;

  /**
   * Whether or not to include the analysis item set used in this analysis.
   */
  private boolean includeAnalysisItemSet = false;

  /**
   * Construct an exporter that will output to the given print writer.
   * 
   * @param baseWriter the print writer that serves as the basis of the XMLWriter to use when exporting the results of the analyses being run
   */
  public AnalysisExporter(PrintWriter baseWriter)
  {
    writer = new XMLWriter(baseWriter);
  }

  /**
   * Set whether or not the exporter will output the analysis item set used in the analyses.
   * 
   * @param include true if analysis item set should be included
   */
  public void setIncludeAnalysisItemSet(boolean include)
  {
    includeAnalysisItemSet = include;
  }

  /**
   * Set whether or not the exporter will wrap attributes. The default and recommended value is false.
   * 
   * @param wrap true to wrap attributes
   */
  public void setWrapAttributes(boolean wrap)
  {
    writer.setWrapAttributes(wrap);
  }

  /**
   * Set whether or not the exporter will wrap the content (children or nested elements) of a tag. The default and recommended
   * value is false.
   * 
   * @param wrap true to wrap children
   */
  public void setWrapChildren(boolean wrap)
  {
    writer.setWrapChildren(wrap);
  }

  /**
   * Write the contents of the given analysis specification.
   * 
   * @param analysis the analysis specification whose contents are to be printed
   * @param identifier the id of the analysis specification
   */
  protected void writeAnalysisSpecification(AnalysisSpecification analysis, int identifier)
  {
    // Obtain the analysis resources, name and resource information
    List resources = analysis.getAnalysisResourceList().getResources();
    String name = analysis.getName();
    if (null == name)
    {
      // An empty string stands in for a missing name so the name attribute is always written.
      name = "";
    }
    // Built once per analysis and shared by every resource written below.
    HashMap infoMap = getResourceInfoMap(analysis);

    // Write the analysis
    writer.startTag("analysis");
    writer.writeAttribute("id", identifier);
    writer.writeAttribute("name", name);
    writer.writeAttribute("analysisItemSetName", analysis.getAnalysisItemSet().getName());
    // The filter is written as attributes of the open analysis tag, so this must run before the
    // item set and resource children are started.
    writeAnalysisResourceFilter(analysis.getAnalysisResourceFilter());
    if (includeAnalysisItemSet)
    {
      writeAnalysisItemSet(analysis.getAnalysisItemSet());
    }

    // Write the resources
    for (int r = 0; r < resources.size(); ++r)
    {
      writeResource(resources.get(r), infoMap);
    }
    writer.endTag();
  }

  /**
   * Write the contents of the given analysis resource filter.
   * 
   * @param filter the analysis resource filter whose contents are to be printed
   */
  protected void writeAnalysisResourceFilter(AnalysisResourceFilter filter)
  {
    if (filter instanceof NullAnalysisResourceFilter)
    {
      writer.writeAttribute("filterType", "null");
    }
    else if (filter instanceof PatternBasedAnalysisResourceFilter)
    {
      PatternBasedAnalysisResourceFilter pbrf = (PatternBasedAnalysisResourceFilter) filter;
      writer.writeAttribute("filterType", "pattern");
      writer.writeAttribute("inclusion", pbrf.getInclusionPatterns());
      writer.writeAttribute("exclusion", pbrf.getExclusionPatterns());
    }
    else
    {
      // Only the "null" and "pattern" filter types are written, and
      // AnalysisImporter.parseResourceFilter recognizes only those two, so a new filter kind needs
      // both sides changed.
      throw new IllegalStateException(
        "Unknown kind of resource filter: " + filter.getClass().getName());
    }
  }

  /** The cached Class instance for IResource. */
  static Class resourceClassCache;

  /**
   * Print the contents of the given resource, using the given resource information summary (OK for it to be null).
   * 
   * @param object the IResource (or something adaptable to IResource) whose contents are to be printed
   * @param infoMap a hash map that maps IResource to ResourceInfo
   */
  protected void writeResource(Object object, HashMap infoMap)
  {
    IResource result = null;
    if (object instanceof IResource)
    {
      result = (IResource) object;
    }
    else if (object instanceof IAdaptable)
    {
      IAdaptable adaptable = (IAdaptable) object;
      // The IResource class is looked up by name once and then kept in a static field; until it is
      // set, each caller repeats the lookup.
      Class cls = resourceClassCache;
      if (null == cls)
      {
        try
        {
          cls = Class.forName("org.eclipse.core.resources.IResource");
        }
        catch (ClassNotFoundException e)
        {
          // Rethrown as an error so callers need not handle a checked exception.
          throw new NoClassDefFoundError(e.getMessage());
        }
        resourceClassCache = cls;
      }
      // If the object does not adapt to IResource, the result is null and nothing is written for
      // it.
      result = (IResource) adaptable.getAdapter(cls);
    }

    // Only print the resource if we have the adapted resource
    if (result != null)
    {
      // Resources with no entry in the map still get a resource element, with only type and path.
      ResourceInfo info = (ResourceInfo) infoMap.get(result);
      int characterCount;
      int lineCount;
      int nonCommentLineCount;
      String[] authors;
      if (null == info)
      {
        // A value of -1 marks a count as unknown; negative counts are never written, so these
        // attributes are left out.
        characterCount = -1;
        lineCount = -1;
        nonCommentLineCount = -1;
        authors = null;
      }
      else
      {
        characterCount = info.getCharacterCount();
        lineCount = info.getLineCount();
        nonCommentLineCount = info.getNonCommentLineCount();
        authors = info.getAuthors();
      }
      writer.startTag("resource");
      writer.writeAttribute("type", result.getType());
      writer.writeAttribute("path", result.getFullPath().toString());
      if (characterCount >= 0)
      {
        writer.writeAttribute("characterCount", characterCount);
      }
      if (lineCount >= 0)
      {
        writer.writeAttribute("lineCount", lineCount);
      }
      if (nonCommentLineCount >= 0)
      {
        writer.writeAttribute("nonCommentLineCount", nonCommentLineCount);
      }
      if (authors != null && authors.length > 0)
      {
        // Authors are joined with commas, e.g. {"a", "b"} becomes "a,b"; an empty array writes no
        // attribute.
        writer.writeAttribute("authors", StringUtilities.mergeStrings(authors, ","));
      }
      writer.endTag();
    }
  }

  /**
   * Write the contents of the given item set.
   * 
   * @param analysisItemSet the item set whose contents are to be printed
   */
  protected void writeAnalysisItemSet(AnalysisItemSet analysisItemSet)
  {
    writer.startTag("analysisItemSet");
    writer.writeAttribute("name", analysisItemSet.getName());
    Preferences preferences = analysisItemSet.getPreferenceStore();
    // One preference child is written per property name, each holding its string value.
    String[] propertyNames = preferences.propertyNames();
    for (int p = 0; p < propertyNames.length; ++p)
    {
      writer.startTag("preference");
      writer.writeAttribute("name", propertyNames[p]);
      writer.writeAttribute("value", preferences.getString(propertyNames[p]));
      writer.endTag();
    }
    writer.endTag();
  }

  /**
   * Return the index of the analysis within the array of analyses that have been run.
   * 
   * @param analysis the analysis being searched for
   * @param analyses the analyses to be searched through
   * @return the index of the analysis within the array of analyses that have been run
   */
  protected int getIndex(AnalysisSpecification analysis, AnalysisSpecification[] analyses)
  {
    for (int a = 0; a < analyses.length; a++)
    {
      // Matches by identity, not equals; -1 means the analysis is not in the array.
      if (analyses[a] == analysis)
      {
        return a;
      }
    }

    return -1;
  }

  /**
   * Return the hash map that maps IResource to ResourceInfo.
   * 
   * @param analysis the analysis whose resource information map is to fetched
   * @return the hash map that maps IResource to ResourceInfo
   */
  protected HashMap getResourceInfoMap(AnalysisSpecification analysis)
  {
    HashMap result = new HashMap();
    AnalysisTarget[] targets = analysis.getAnalysisTargets();

    for (int t = 0; t < targets.length; t++)
    {
      ResourceInfo info = targets[t].getResourceInfo();
      // A later target with the same resource replaces the earlier entry; a null info is stored
      // and treated as missing by writeResource.
      result.put(targets[t].getResource(), info);
    }

    return result;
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
}
