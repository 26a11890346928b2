/*
 * Contract for import problems: type label, message, resource and log line.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public interface ImportProblem
{
  public String getType();
  public String getMessage();
  public String getResource();
  public String getLogString();

}
