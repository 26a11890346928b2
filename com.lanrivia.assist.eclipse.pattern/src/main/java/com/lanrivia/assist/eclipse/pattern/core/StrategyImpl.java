/*
 * Stores the strategy properties in plain fields with direct accessors and leaves createWizard and
 * wizardClosed to subclasses. markForReInitialization does nothing here, so only subclasses that
 * keep state need to override it.
 */
package com.lanrivia.assist.eclipse.pattern.core;

import java.net.URL;

/**
 * A class representing the information specified as extensions
 * of the "strategy" extension point.
 *
 */

public abstract class StrategyImpl implements Strategy
{
  /**
   * Link back to the owning pattern. No setter in this class checks for null.
   */
  protected Pattern pattern;
  protected String  uniqueId;
  protected String  name;
  protected String  description;
  protected String  helpContextId;
  /**
   * Stays null until setFileUrl is called, so readers must handle a strategy that has no file.
   */
  protected URL     fileUrl;

  public Pattern getPattern()
  {
    return pattern;
  }
  
  public void setPattern(Pattern newPattern)
  {
    pattern = newPattern;
  }
  
  public String getUniqueId()
  {
    return uniqueId;
  }
  
  public void setUniqueId(String newUniqueId)
  {
    uniqueId = newUniqueId;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String newName)
  {
    name = newName;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String newDescription)
  {
    description = newDescription;
  }
  
  public String getHelpContextId()
  {
    return helpContextId;
  }
  
  public void setHelpContextId(String newHelpContextId)
  {
    helpContextId = newHelpContextId;
  }
  
  public URL getFileUrl()
  {
    return fileUrl;
  }
  
  public void setFileUrl(URL newFileUrl)
  {
    fileUrl = newFileUrl;
  }
  
  /**
   * Marks the strategy for re-initialization; does nothing by default.
   */
  
  public void markForReInitialization()
  {
  }
}
