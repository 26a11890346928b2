/*
 * Reports a newly created audit rule as a success, using the created item's name both as the
 * resource and as the quoted subject of the message.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

public class RuleCreationResult extends AbstractImportResult
{
  private AnalysisItem item;
  
  public RuleCreationResult(AnalysisItem item)
  {
    this.item = item;
  }

  public String getMessage()
  {
    return "CodePro audit rule created: \"" + item.getName() + "\".";
  }

  public String getResource()
  {
    return item.getName();
  }

  public int getSeverity()
  {
    return ImportResult.SUCCESS;
  }

  public ImportResultType getType()
  {
    return ImportResultType.RULE_CREATED;
  }

}
