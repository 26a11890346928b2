package com.lanrivia.assist.eclipse.pattern.core;

import com.lanrivia.assist.eclipse.pattern.strategy.DefaultStrategy;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Singleton object for creating and intializing the patterns and the strategies.
 */

public class PatternManager
{
  protected HashMap patternMap;
  protected HashMap handlerMap;

  /**
   * Pattern icons by URL, kept so that rediscovered patterns reuse the images already created.
   */
  private HashMap iconCache = new HashMap();

  /**
   * Created once when the class loads; the private constructor keeps it the only instance.
   */
  protected static final PatternManager  UniqueInstance = new PatternManager();
  
/**
 * Caches the Strategy interface after createStrategyOfClass resolves it the first time.
 */
private static Class strategyBaseClass;

  /**
   * PatternManager constructor.
   */
  
  private PatternManager()
  {
    super();
  }
  
  /**
   * Returns the unique, shared instance of this PatternManager.
   * @return the unique, shared instance of this PatternManager
   */
   
  public static PatternManager getInstance()
  {
    return UniqueInstance;
  }

  /**
   * Returns the pattern with the specified unique id.
   * @return the pattern with the specified unique id.
   */
  
  public Pattern getPattern(String id)
  {
    // Returns null when no pattern has this id.
    return (Pattern) getPatternMap().get(id);
  }

  /**
   * Returns all of the patterns.
   * @return all of the patterns.
   */
  
  public Pattern[] getPatterns()
  {
    HashMap map = getPatternMap();
    // Order follows the HashMap and is therefore unspecified.
    return (Pattern[]) map.values().toArray(new Pattern[map.size()]);
  }

  /**
   * Returns all of the visible patterns.
   * @return all of the visible patterns.
   */
  
  public Pattern[] getVisiblePatterns()
  {
    HashMap map = getPatternMap();
    ArrayList list = new ArrayList(map.size());
    
    for (Iterator i = map.values().iterator(); i.hasNext(); )
    {
      Pattern pattern = (Pattern) i.next();
      if (pattern.shouldBeVisible())
      {
        list.add(pattern);
      }
    }
    
    return (Pattern[]) list.toArray(new Pattern[list.size()]);
  }

  /**
   * Returns the call-out handler with the specified unique id.
   * @return the call-out handler with the specified unique id.
   */
  
  public CallOutHandler getCallOutHandler(String id)
  {
    // Returns null when no handler is registered under this id.
    return (CallOutHandler) getCallOutHandlerMap().get(id);
  }

  /**
   * Mark patterns for re-initialization the next time they are accessed.
   */
  
  public void markPatternssForReInitialization()
  {
    // Dropping the map makes the next access rediscover both patterns and strategies from the
    // extension registry.
    patternMap = null;
  }

  /**
   * Mark all of the strategies for re-initialization the next time they are accessed.
   */
  
  public void markStrategiesForReInitialization()
  {
    // If patterns were marked for re-initialization, this call rediscovers them first.
    Pattern[] patterns = getPatterns();
    for (int i = 0; i < patterns.length; i++)
    {
      Strategy[] strategies = patterns[i].getStrategies();
      for (int j = 0; j < strategies.length; j++)
      {
        strategies[j].markForReInitialization();
      }
    }
  }

  /**
   * Returns the pattern map, lazily initializing both the patterns and
   * the strategies when necessary.
   * @return the pattern map.
   */
  
  protected HashMap getPatternMap()
  {
    if (patternMap == null)
    {
      patternMap = discoverPatterns();
      // Strategies must be discovered after the patterns, because each one is attached to a
      // pattern looked up by id in this map.
      discoverStrategies(patternMap);
    }
    
    return patternMap;
  }

  /**
   * Returns a map of the call-out handlers, lazily initializing it when necessary.
   * @return a map of call-out handlers.
   */
  
  protected HashMap getCallOutHandlerMap()
  {
    if (handlerMap == null)
    {
      // Handlers are discovered once; marking patterns for re-initialization does not reset this
      // map.
      handlerMap = discoverCallOutHandlers();
    }
    
    return handlerMap;
  }

  /**
   * Initializes and returns the map of patterns.
   * @return the map of patterns
   */
  
  protected HashMap discoverPatterns()
  {
    HashMap map;
    IExtensionPoint extensionPoint;
    IExtension[] extensions;
    
    map = new HashMap();
    
    extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.pattern", "pattern");
    if (extensionPoint != null)
    {
      extensions = extensionPoint.getExtensions();
      for (int i = 0; i < extensions.length; i++)
      {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
        for (int j = 0; j < elements.length; j++)
        {
          IConfigurationElement element = elements[j];
          
          if (element.getName().equals("pattern"))
          {
            String newId, newName, newIcon, newDescription, newCategory, newSource, newVisibility;
            Pattern newPattern;

            newId = element.getAttribute("id");
            newName = element.getAttribute("name");
            newIcon = element.getAttribute("icon");
            newDescription = element.getAttribute("description");
            newCategory = element.getAttribute("category");
            newSource = element.getAttribute("source");
            newVisibility = element.getAttribute("visibility");
            
            // Elements missing id, name, description, category or source are skipped without
            // logging; icon and visibility are optional, so visibility may stay null.
            if ((newId != null) && (newName != null) && (newDescription != null) && (newCategory != null) && (newSource != null))
            {
              newDescription = StringUtilities.decodeEscapes(newDescription);

              newPattern = new PatternImpl(newId, newName, newDescription, newCategory, newSource);
              newPattern.setVisibility(newVisibility);
              if (newIcon != null)
              {
                URL navigationIconURL = ExtensionPointUtilities.getUrl(element, "icon");
                String iconKey = String.valueOf(navigationIconURL);
                Image icon = (Image) iconCache.get(iconKey);
                if (icon == null)
                {
                  ImageDescriptor descriptor = ImageDescriptor.createFromURL(navigationIconURL);
                  icon = descriptor.createImage();
                  iconCache.put(iconKey, icon);
                }
                newPattern.setIcon(icon);
              }
              // A later pattern with the same id replaces the earlier one.
              map.put(newId, newPattern);
            }
          }
        }
      }
    }
    
    return map;
  }

  /**
   * Discovers the strategies and adds each one to its pattern in the given map.
   */
  
  protected void discoverStrategies(HashMap patternMap)
  {
    IExtensionPoint extensionPoint;
    IExtension[] extensions;
        
    extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.pattern", "strategy");
    if (extensionPoint != null)
    {
      extensions = extensionPoint.getExtensions();
      for (int i = 0; i < extensions.length; i++)
      {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
        for (int j = 0; j < elements.length; j++)
        {
          IConfigurationElement element = elements[j];
          
          if (element.getName().equals("strategy"))
          {
            String newId, patternId, newName, newDescription, newHelpContextId, newClassName;
            Pattern pattern;
            Strategy newStrategy;

            newId = element.getAttribute("id");
            patternId = element.getAttribute("pattern");
            newName = element.getAttribute("name");
            newDescription = element.getAttribute("description");
            newHelpContextId = element.getAttribute("helpContext");
            newClassName = element.getAttribute("class");

            // Strategies that name no pattern, or a pattern not in the map, are dropped.
            pattern = (patternId == null) ? null : (Pattern) patternMap.get(patternId);
            if (pattern != null)
            {
              // without a class attribute, the default strategy is used
              if (newClassName == null)
              {
                newStrategy = new DefaultStrategy();
              }
              else
              {
                newStrategy = createStrategyOfClass(newClassName);
              }
              
              // Null when the class could not be loaded, does not implement Strategy or could not
              // be instantiated; such a strategy is skipped.
              if (newStrategy != null)
              {
                newStrategy.setPattern(pattern);
                newStrategy.setUniqueId(newId);
                // Id and name are set even when null, unlike the description.
                newStrategy.setName(newName);
                
                if (newDescription != null)
                {
                  newDescription = StringUtilities.decodeEscapes(newDescription);
                  newStrategy.setDescription(newDescription);
                }
                
                newStrategy.setHelpContextId(newHelpContextId);
                
                // The file attribute is optional; the file URL is left unset when none is
                // returned.
                URL fileUrl = ExtensionPointUtilities.getUrl(element, "file");
                if (fileUrl != null)
                {
                  newStrategy.setFileUrl(fileUrl);
                }
                  
                // Strategies are added to their pattern in extension order.
                pattern.addStrategy(newStrategy);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns an instance of a strategy given the specified class name.
   */
  
  protected Strategy createStrategyOfClass(String className)
  {
    Class newClass;
    Class strategyClass;
    
    if (className == null)
    {
      return null;
    }

    try
    {
      // Class.forName loads through this class's loader, so the named class must be visible to it.
      newClass = Class.forName(className);
    }    
    catch (ClassNotFoundException exception)
    {
      Logger.log("Class not found: " + className, exception);
      return null;
    }
      
    // lazily resolve the Strategy interface
    if (strategyBaseClass == null)
    {
      try
      {
        strategyClass = Class.forName("com.lanrivia.assist.eclipse.pattern.core.Strategy");
      }  
      catch (ClassNotFoundException e)
      {
        // Failing to find the Strategy interface itself is treated as a linkage error, not logged
        // like the other failures.
        throw new NoClassDefFoundError(e.getMessage());
      }
      strategyBaseClass = strategyClass; 
    }
    else
    {
      strategyClass = strategyBaseClass;
    }
      
    // Checked before instantiation, so a class that does not implement Strategy is never
    // constructed.
    if (!strategyClass.isAssignableFrom(newClass))
    {
      Logger.log("Class does not implement Strategy: " + className);
      return null;
    }      
    
    try
    {
      // Requires an accessible no-argument constructor; otherwise the failure is logged and null
      // returned.
      return (Strategy) newClass.newInstance();
    }
    catch (InstantiationException exception)
    {
      Logger.log("Instance could not be created: " + className, exception);
      return null;
    }
    catch (IllegalAccessException exception)
    {
      Logger.log("Instance could not be created: " + className, exception);
      return null;
    }
  }

  /**
   * Initializes and returns the map of call-out handlers.  The extensions should
   * provide an "id" attribute and implement the CallOutHandler interface.
   */
  
  protected HashMap discoverCallOutHandlers()
  {
    HashMap newHandlerMap;
    IExtensionPoint extensionPoint;
    IExtension[] extensions;
    
    newHandlerMap = new HashMap();
    
    extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.pattern", "callOut");
    if (extensionPoint != null)
    {
      extensions = extensionPoint.getExtensions();
      for (int i = 0; i < extensions.length; i++)
      {
        IConfigurationElement[] elements = extensions[i].getConfigurationElements();
        for (int j = 0; j < elements.length; j++)
        {
          IConfigurationElement element = elements[j];
          
          if (element.getName().equals("handler"))
          {
            String newId;
            Object newObject;
            
            try
            {
              newId = element.getAttribute("id");
              // Loads and instantiates the class named by the "class" attribute; a failure arrives
              // as CoreException and is logged.
              newObject = element.createExecutableExtension("class");
              
              if ((newId != null) && (newObject instanceof CallOutHandler))
              {
                // A duplicate id replaces the handler registered earlier.
                newHandlerMap.put(newId, newObject);
              }
              else
              {
                Logger.log("Could not create call-out handler: no id or wrong type of handler");
              }
            }
            catch (CoreException exception)
            {
              Logger.log("Could not create call-out handler", exception);
            }
          }
        }
      }
    }
    
    return newHandlerMap;
  }
}
