/*
 * Records, with QUESTION severity, a rule parameter that received conflicting values during
 * import. It holds the rule, the parameter ID and each candidate value together with the sources
 * that suggested it.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.MapToLists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParamConflictResult extends AbstractImportResult
{
  private String message;
  private AbstractAuditRule rule;
  private String propID;
  /**
   * Maps each candidate value to the list of sources that proposed it.
   */
  private MapToLists possibleValues;
  
  public ParamConflictResult(String message, AbstractAuditRule rule, String propID, MapToLists possibleValues)
  {
    this.message = message;
    this.rule = rule;
    this.propID = propID;
    this.possibleValues = possibleValues;
  }

  /**
   * Builds a header naming the parameter and the rule, then the caller's message on its own line,
   * then the fixed note about the default value.
   */
  public String getMessage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Conflicting values for parameter \"");
    sb.append(this.propID);
    sb.append("\" in CodePro rule \"");
    sb.append(this.getRuleName());
    sb.append("\".");
    sb.append('\n');
    sb.append(message);
    sb.append("\nThis configuration parameter has been set to its default value." +
        "We suggest that you adjust the configuration parameters for this rule after you complete the import.");
    return sb.toString();
  }

  public String getResource()
  {
    // Joins the rule name and parameter ID with a colon: rule "R" and parameter "max" give
    // "R:max".
    return this.getRuleName() + ":" + this.getPropID(); 
  }

  public int getSeverity()
  {
    return ImportResult.QUESTION;
  }

  public ImportResultType getType()
  {
    return ImportResultType.PARAM_CONFLICT;
  }
  
  public String getRuleName()
  {
    return rule.getName();
  }
  
  public String getRuleID()
  {
    return rule.getPreferenceIdentifier();
  }
  
  public AbstractAuditRule getRule()
  {
    return this.rule;
  }
  
  public String getPropID()
  {
    return propID;
  }
  
  public MapToLists getSuggestedValues()
  {
    return possibleValues;
  }
  
  /**
   * This method is separate from the private getLogMessage in AbstractImportResult that
   * getLogString uses, so it runs only when called directly. Each value goes on its own line after
   * two tabs, and its sources are comma-joined on the next line after three tabs, as in
   * "\n\t\t3\n\t\t\tA, B".
   */
  public String getLogMessage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getMessage());
    sb.append("\n\tSuggested values:");
    for (Iterator entries = this.possibleValues.entrySet().iterator(); entries.hasNext();)
    {
      Map.Entry currentEntry = (Map.Entry) entries.next();
      sb.append("\n\t\t");
      sb.append((String) currentEntry.getKey());
      sb.append("\n\t\t\t");
      for (Iterator suggestors = ((List) currentEntry.getValue()).iterator(); suggestors.hasNext();)
      {
        sb.append(suggestors.next().toString());
        if (suggestors.hasNext())
        {
          sb.append(", ");
        }
      }
    }
    
    return sb.toString();
  }

}
