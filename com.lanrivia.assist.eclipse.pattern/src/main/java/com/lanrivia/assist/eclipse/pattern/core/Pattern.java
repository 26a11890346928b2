package com.lanrivia.assist.eclipse.pattern.core;

import org.eclipse.swt.graphics.Image;

/**
 * A class representing the information specified by the extensions 
 * of the "pattern" extension point.
 *
 */

public interface Pattern
{
  public String getUniqueId();
  
  public String getName();
  
  public Image getIcon();
  
  public void setIcon(Image newIcon);
  
  public String getDescription();
  
  public String getCategory();
  
  public String getSource();
  
  public String getVisibility();

  public void setVisibility(String newVisibility);

  /**
   * Separate from the visibility string; getVisiblePatterns lists only the patterns for which this
   * returns true.
   */
  public boolean shouldBeVisible();
  
  public void addStrategy(Strategy newStrategy);
  
  public Strategy[] getStrategies();
  
  public Strategy getStrategy(String strategyId);
}
