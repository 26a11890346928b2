package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import java.util.HashMap;
import java.util.Map;

/**
 * What one rule of a foreign rule set contributes to one audit rule: the foreign rule's ID, the
 * audit rule's ID and the values of the audit rule's properties, by property name.
 */
public class AuditRuleContribution implements Comparable
{
  private String sourceID;
  private String targetID;
  private Map properties = new HashMap();

  public AuditRuleContribution(String sourceID, String targetID)
  {
    this.sourceID = sourceID;
    this.targetID = targetID;
  }

  public String getSourceID()
  {
    return sourceID;
  }

  public String getTargetID()
  {
    return targetID;
  }

  public void setProperty(String name, String value)
  {
    properties.put(name, value);
  }

  /**
   * Property name to value (both Strings).
   */
  public Map getProperties()
  {
    return properties;
  }

  /**
   * Orders by foreign rule ID, then audit rule ID, for the sorted set the rule mapper collects.
   */
  public int compareTo(Object o)
  {
    AuditRuleContribution other = (AuditRuleContribution) o;
    int result = sourceID.compareTo(other.sourceID);
    return result != 0 ? result : targetID.compareTo(other.targetID);
  }
}
