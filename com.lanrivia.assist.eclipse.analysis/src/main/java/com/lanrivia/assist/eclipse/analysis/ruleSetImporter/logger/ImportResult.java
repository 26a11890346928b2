/*
 * Contract for sortable import outcomes that carry a severity, a typed category, a message, a
 * resource and a log line.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public interface ImportResult extends Comparable
{
  /**
   * Lower values are more severe, from ERROR at 0 to SUCCESS at 4.
   */
  public static final int ERROR = 0;
  public static final int WARNING = 1;
  public static final int QUESTION = 2;
  public static final int INFO = 3;
  public static final int SUCCESS = 4;
  
  public String getMessage();
  public int getSeverity();
  public ImportResultType getType();
  public String getResource();
  public int compareTo(Object o);
  public String getLogString();


}
