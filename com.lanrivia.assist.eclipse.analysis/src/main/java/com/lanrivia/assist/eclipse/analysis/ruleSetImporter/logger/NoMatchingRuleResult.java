/*
 * Warns that a foreign rule has no matching audit rule, so its list of mapped rules is empty.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.ForeignRuleDescriptor;

public class NoMatchingRuleResult extends AbstractImportResult implements MappingResult
{
  public ForeignRuleDescriptor frd;
  
  public NoMatchingRuleResult(ForeignRuleDescriptor frd)
  {
    this.frd = frd;
  }

  /**
   * The message and resource use the descriptor's key, while getForeignRule reports its rule ID
   * instead.
   */
  public String getMessage()
  {
    return "No matching CodePro rule exists for " + frd.getKey();
  }

  public String getForeignRule()
  {
    return frd.getRuleID();
  }

  /**
   * Returns an empty string, since nothing was mapped.
   */
  public String getCodeProRules()
  {
    return "";
  }

  public String getResource()
  {
    return frd.getKey();
  }

  public int getSeverity()
  {
    return ImportResult.WARNING;
  }
  
  public ImportResultType getType()
  {
    return ImportResultType.NO_MATCH;
  }

}
