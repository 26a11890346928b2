/*
 * Maps metric result detail types to the viewer classes that display them, and creates those
 * viewers by reflection. The map is built on the first getViewerForDetail call by scanning the
 * metrics_viewer extension point for detailViewer elements, keyed by the detail's class name.
 * createViewerOfClass then loads the named class, checks that it implements
 * MetricResultDetailViewer and instantiates it. startup and shutdown hand off to the core
 * MetricManager to load and save the analysis item sets. The one shared instance holds the map for
 * the whole session.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * This is a Singleton class
 */
public class MetricManagerUI
{

  /**
   * Family name that the metric jobs match in belongsTo, so they can be found or waited on as a
   * group through the job manager.
   */
  static public final String METRICS_JOBS_FAMILY = "metricsJobsFamily";
  private static final MetricManagerUI INSTANCE = new MetricManagerUI();
  /**
   * Maps a detail class name to a viewer class name. It stays null until the first lookup and is
   * then filled once by this class and not rebuilt, so extensions added later are not seen.
   */
  protected HashMap viewerMap;


  //Cached MetricResultDetailViewer class, resolved on first use.
  static Class metricResultDetailViewerClass;


  private MetricManagerUI()
  {
    // Exists only to prevent instantiation
    super();
  }


  public static MetricManagerUI getInstance()
  {
    return MetricManagerUI.INSTANCE;
  }


  public MetricResultDetailViewer getViewerForDetail(
    MetricResultDetail detail)
  {
    // The map is only built when it is null, so the extension registry is read once, not on every
    // lookup.
    if (viewerMap == null)
    {
      viewerMap = discoverViewers();
    }

    // The lookup uses the exact runtime class name, so a subclass of a registered detail type
    // finds no entry and gets null.
    String className = (String) viewerMap.get(detail.getClass().getName());

    if (className == null)
    {
      return null;
    }

    // Each call creates a new viewer instance; nothing is cached per detail.
    return createViewerOfClass(className);
  }


  public void startup()
  {
    MetricManager.getInstance().loadAnalysisItemSets();
  }


  public void shutdown()
  {
    MetricManager.getInstance().saveAnalysisItemSets();
  }


  protected MetricResultDetailViewer createViewerOfClass(
    String className)
  {
    if (className == null)
    {
      return null;
    }

    try
    {
      Class viewerClass = Class.forName(className);
      // The interface's Class object is resolved by name on first use and stored in the static
      // field, and later calls reuse it.
      Class viewerInterface = metricResultDetailViewerClass;
      if (viewerInterface == null)
      {
        try
        {
          viewerInterface =
            Class.forName(
              "com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer");
        }
        catch (ClassNotFoundException cnfe)
        {
          // A missing interface is rethrown as an error, unlike a missing viewer class, which is
          // only logged and gives null.
          throw new NoClassDefFoundError(cnfe.getMessage());
        }

        metricResultDetailViewerClass = viewerInterface;
      }

      // isAssignableFrom is true when viewerClass is the interface or implements it. For example,
      // a class implementing MetricResultDetailViewer passes, while java.lang.String is logged and
      // gives null.
      if (viewerInterface.isAssignableFrom(viewerClass))
      {
        try
        {
          // newInstance needs an accessible no-argument constructor. Abstract classes and the
          // interface itself raise InstantiationException and end in a logged null.
          return (MetricResultDetailViewer) viewerClass.newInstance();
        }
        catch (InstantiationException ie)
        {
          Logger.log("Instance could not be created: " + className);
          return null;
        }
        catch (IllegalAccessException iae)
        {
          Logger.log("Instance could not be created: " + className);
          return null;
        }
      }
      else
      {
        Logger.log(
          "Class does not implement MetricResultDetailViewer: "
            + className);
        return null;
      }
    }
    catch (ClassNotFoundException e)
    {
      Logger.log("Class not found: " + className);
      return null;
    }
  }


  public HashMap discoverViewers()
  {
    HashMap map = new HashMap();
    String pluginId = "com.lanrivia.assist.eclipse.analysis";
    String extensionId = "metrics_viewer";

    IExtensionPoint ep =
      ExtensionPointUtilities.getExtensionPoint(pluginId, extensionId);

    if (ep == null)
    {
      // A missing extension point gives an empty map, and because the map is kept, every later
      // lookup returns null.
      return map;
    }

    IExtension[] extensions = ep.getExtensions();

    for (int i = 0; i < extensions.length; i++)
    {
      IConfigurationElement[] configElements =
        extensions[i].getConfigurationElements();

      for (int ix = 0; ix < configElements.length; ix++)
      {
        IConfigurationElement ice = configElements[ix];

        // Elements with any other name are skipped. When two elements share a target, the one read
        // later wins, because put overwrites.
        if (ice.getName().equals("detailViewer"))
        {
          String target = ice.getAttribute("target");
          String detailViewer = ice.getAttribute("class");
          map.put(target, detailViewer);
        }
      }
    }

    return map;
  }
}
