/*
 * Supplies the ordering and log formatting shared by import results. Both are built only from the
 * four abstract accessors that each subclass fills in.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

public abstract class AbstractImportResult implements ImportResult
{
  public abstract int getSeverity();
  public abstract String getMessage();
  public abstract ImportResultType getType();
  public abstract String getResource();
  
  /**
   * Compares strings made of severity, then type string, then message, such as "04:Invalid ..."
   * for an error of type 4. Because severity and sort order are single digits, severity decides
   * first, then type.
   */
  public int compareTo(Object o)
  {
    ImportResult other = (ImportResult) o;
    String thisString = "" + getSeverity() + getType().toString() + getMessage(); 
    String otherString = "" + other.getSeverity() + other.getType().toString() + other.getMessage();
    return thisString.compareTo(otherString);
  }
  
  private String getLogMessage()
  {
    return StringUtilities.replaceAll(getMessage(), "\n","\n\t");
  }
  
  
  public String getLogString()
  {
    return getType().singularName() + ": " + getResource() + "\n\t" + getLogMessage();
  }
  
}
