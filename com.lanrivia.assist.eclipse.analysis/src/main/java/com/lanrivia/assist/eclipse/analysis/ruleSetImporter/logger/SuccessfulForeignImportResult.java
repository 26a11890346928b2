/*
 * Reports a foreign rule that was imported, keeping its descriptor and the contributions it
 * produced. The log line lists the foreign rule ID and the names of the rules it maps to.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.AuditRuleContribution;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.ForeignRuleDescriptor;

import java.util.Iterator;
import java.util.List;

public class SuccessfulForeignImportResult extends AbstractImportResult implements MappingResult
{
  /**
   * A single empty item set, created once when the class loads and shared by all instances, used
   * only to look up rule names by target ID.
   */
  private static AnalysisItemSet dummySet = AuditManager.getInstance().createEmptyAnalysisItemSet("a really really long name that no one would ever choose");
  
  private ForeignRuleDescriptor frd;
  private List contribs;
  
  public SuccessfulForeignImportResult(ForeignRuleDescriptor frd, List contribs)
  {
    this.frd = frd;
    this.contribs = contribs;
  }

  public String getMessage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Foreign rule \"");
    sb.append(this.frd.getKey());
    sb.append("\" successfully imported.");
    return sb.toString();
  }

  public String getResource()
  {
    return frd.getKey();
  }

  public int getSeverity()
  {
    return ImportResult.SUCCESS;
  }

  public String getForeignRule()
  {
    return frd.getRuleID();
  }

  /**
   * Each contribution's target ID must resolve in the lookup set, since getName is called on the
   * result. The names are joined with ", ".
   */
  public String getCodeProRules()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = contribs.iterator(); it.hasNext();)
    {
      AuditRuleContribution current = (AuditRuleContribution) it.next();
      sb.append(dummySet.getAnalysisItem(current.getTargetID()).getName());
      if (it.hasNext()){sb.append(", ");}
    }
    return sb.toString();
  }

  public ImportResultType getType()
  {
    return ImportResultType.FOREIGN_IMPORT;
  }
  
  /**
   * Replaces the inherited log format with "foreignID ==> Name1, Name2", leaving out the type
   * label, the resource and the message.
   */
  public String getLogString()
  {
    return getForeignRule() + " ==> " + getCodeProRules();
  }
  
}
