/*
 * An import result that also names the foreign rule and its mapped rules.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public interface MappingResult extends ImportResult
{
  public String getForeignRule();
  public String getCodeProRules();
}
