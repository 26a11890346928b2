/*
 * Holds one pattern's descriptive data, fixed by the constructor, plus a settable icon and
 * visibility string and a growing array of strategies. Strategies are appended one at a time and
 * found again by unique id with a linear scan. The stored visibility does not affect
 * shouldBeVisible, which returns true in every case.
 */
package com.lanrivia.assist.eclipse.pattern.core;

import org.eclipse.swt.graphics.Image;

/**
 * A class representing the information specified by the extensions 
 * of the "pattern" extension point.
 *
 */

public class PatternImpl implements Pattern
{
  protected String  uniqueId;
  protected String  name;
  protected Image   icon;
  protected String  description;
  protected String  category;
  protected String  source;
  protected String  visibility;
  /**
   * Starts as the shared empty array, so getStrategies never returns null and addStrategy can read
   * its length. EmptyStrategies is static, so it is already set when this instance field is
   * initialized, even though it is declared further down.
   */
  protected Strategy[] strategies = EmptyStrategies;

  public static final String ECLIPSE_VISIBILITY = "Eclipse";
  public static final String WEBSPHERE_VISIBILITY = "WebSphere";
  public static final String EXPRESS_VISIBILITY = "Express";

  protected static final Strategy[] EmptyStrategies = new Strategy[0];

  /**
   * Pattern constructor.
   */
  
  public PatternImpl(String newUniqueId, String newName, String newDescription, String newCategory, String newSource)
  {
    super();
    
    uniqueId = newUniqueId;
    name = newName;
    description = newDescription;
    
    category = newCategory;
    
    source = newSource;
  }
    
  public String getUniqueId()
  {
    return uniqueId;
  }
  
  public String getName()
  {
    return name;
  }
  
  public Image getIcon()
  {
    return icon;
  }
  
  public void setIcon(Image newIcon)
  {
    icon = newIcon;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public String getCategory()
  {
    return category;
  }
  
  public String getSource()
  {
    return source;
  }
  
  public String getVisibility()
  {
    return visibility;
  }

  public void setVisibility(String newVisibility)
  {
    visibility = newVisibility;
  }

  public boolean shouldBeVisible()
  {
    return true;
  }

  /**
   * Builds a new array one slot longer rather than changing the current one. For example, with 2
   * strategies it copies them into a new array of length 3 and puts the new one at index 2. Arrays
   * handed out earlier by getStrategies therefore do not see later additions.
   */
  public void addStrategy(Strategy newStrategy)
  {
    int   oldCount;
    Strategy[] newStrategies;
    
    oldCount = strategies.length;
    newStrategies = new Strategy[oldCount + 1];
    System.arraycopy(strategies, 0, newStrategies, 0, oldCount);
    newStrategies[oldCount] = newStrategy;
    
    strategies = newStrategies;
  }
  
  public Strategy[] getStrategies()
  {
    return strategies;
  }
  
  /**
   * Returns the first strategy whose id equals the given one, or null if none does. A strategy
   * whose id is null makes this throw NullPointerException.
   */
  public Strategy getStrategy(String strategyId)
  {
    for (int index = 0; index < strategies.length; index++)
    {
      if (strategies[index].getUniqueId().equals(strategyId))
      {
        return strategies[index];
      }
    }
    
    return null;
  }
}
