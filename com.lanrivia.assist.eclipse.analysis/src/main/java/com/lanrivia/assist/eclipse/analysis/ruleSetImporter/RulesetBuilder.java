package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategyResult;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;

public class RulesetBuilder
{
  private MapToLists cpRuleIDsToContribs = new MapToLists();
  private AuditRuleSet auditRuleSet;
  private Preferences prefs;

// The private constructor creates the underlying ruleSet; buildRuleSet is
// the public entry point for the class
  
  private RulesetBuilder(String ruleSetName)
  {
    AuditManager manager = AuditManager.getInstance();
    this.auditRuleSet = (AuditRuleSet) manager.createEmptyAnalysisItemSet(ruleSetName);
    this.prefs = this.auditRuleSet.getPreferenceStore();
  }  
  
  /**
   * Entry point. Every element of contribs must be an AuditRuleContribution or a
   * ClassCastException is thrown. The returned set has one entry enabled for each target ID that
   * exists in it.
   */
  public static AuditRuleSet buildRuleSet(String ruleSetName, Collection contribs)
  {
    RulesetBuilder builder = new RulesetBuilder(ruleSetName);
    builder.addAllContributions(contribs);
    return builder.generateRuleSet();
  }
  
// This initial step allows to collect all the contributions into one big lump
// Preliminary to actually generating the rules
  
  private void addAllContributions(Collection contribs)
  {
    for (Iterator it = contribs.iterator(); it.hasNext();)
    {
      AuditRuleContribution contrib = (AuditRuleContribution) it.next();
      cpRuleIDsToContribs.add(contrib.getTargetID(), contrib);
    }
  }
  
// generate all the rules and return the RuleSet
  
  private AuditRuleSet generateRuleSet()
  {
    for (Iterator it = cpRuleIDsToContribs.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry currentEntry = (Map.Entry) it.next();
      String ruleID = (String) currentEntry.getKey();
      List contribs = (List) currentEntry.getValue();
      generateAuditRule(ruleID, contribs);
    }
    return this.auditRuleSet;
  }
  
// Grab a rule from the given AuditRuleSet, set its comment to reference 
// its contributions, and set the rule so that it is enabled. You can grab
// the rule's preference store to set its parameters.
  
  private void generateAuditRule(String id, Collection contribs)
  {
    AbstractAuditRule item = (AbstractAuditRule) auditRuleSet.getAnalysisItem(id);
    if (item == null)
    {
      Logger.log("Invalid CodePro ID: " + id);
      return;
    }
    
    // This function needs to do 3 things:
    //    1. Set the comments
    //    2. Set the parameter values
    //    3. enable the rule
    
    // Index lists of contributions by property
    MapToLists propertyValues = new MapToLists();
    
    // First, record what we're talking about with a big log message in the notes
    StringBuffer notes = new StringBuffer();
    notes.append("Imported from:");
    
    // Write the log message and collect up the contributions
    for (Iterator it = contribs.iterator(); it.hasNext();)
    {
      AuditRuleContribution currentContrib = (AuditRuleContribution) it.next();
      String sourceID = currentContrib.getSourceID();
      notes.append("\n\t" + sourceID);
      // Properties are regrouped by name across all sources. For example, two sources both setting
      // "max" produce one list holding two value and source pairs for "max".
      for (Iterator props = currentContrib.getProperties().entrySet().iterator(); props.hasNext();)
      {
        Map.Entry currentEntry = (Map.Entry) props.next();
        propertyValues.add(
            (String) currentEntry.getKey(),
            new PropertyContribution((String) currentEntry.getValue(), sourceID));
      }
    }
    item.setNotes(notes.toString());
    
    // Now that we have indexed all the contributions by property, 
    // set their values
    for (Iterator propLists = propertyValues.entrySet().iterator(); propLists.hasNext();)
    {
      Map.Entry currentEntry = (Map.Entry) propLists.next();
      String propName = (String) currentEntry.getKey();
      String mergedValue = merge(item, propName, (List) currentEntry.getValue());
      // A null merge result leaves that preference untouched, so the rule keeps its existing
      // value.
      if (mergedValue != null)
      {
        // Preference keys take the form id + "." + property name, for example "ruleX.max".
        prefs.setValue(id + "." + propName, mergedValue);
      }
    }
    
    // Finally, set the rule as enabled.
    item.setEnabled(true);
  }
  
  // Try to merge. If there's no conflict, return the non-conflicted value.
  // Else, delegate to resolveConflict to sort it out. Return null if there
  // is a total failure.
  private String merge(AbstractAuditRule rule, String propName, List propContribs)
  {
    MapToLists possibleValues = new MapToLists();
    for (Iterator it = propContribs.iterator(); it.hasNext();)
    {
      PropertyContribution currentContrib = (PropertyContribution) it.next();
      possibleValues.add(currentContrib.getValue(), currentContrib.getSourceRule());
    }
    if (possibleValues.size() == 1)
    {
      Iterator singleResult = possibleValues.entrySet().iterator();
      return (String) ((Map.Entry) singleResult.next()).getKey();
    }
    else if (possibleValues.size() > 1)
    {
      return resolveConflict(rule, propName, possibleValues);
    }
    else
    {
      return null;
    }
  }
  
  private String resolveConflict(AbstractAuditRule rule, String propName, MapToLists possibleValues)
  {
    // Severity conflicts are never delegated to a strategy. The numerically largest value wins.
    if ("severity".equalsIgnoreCase(propName))
    {
      return mergeMax(possibleValues);
    }
    
    MergeStrategy strategy = rule.getMergeStrategyFor(rule.getPreferenceIdentifier() + "." + propName);
    if (strategy != null && strategy != MergeStrategy.NO_STRATEGY)
    {
      // Folds the values pairwise in key order: merge(v1, v2), then that result with v3, and so
      // on. A failed step is logged and the value merged so far is kept, so the result is never
      // null here.
      Iterator it = possibleValues.keySet().iterator();
      String mergedValue = (String) it.next();
      while (it.hasNext())
      {
        String current = (String) it.next();
        MergeStrategyResult mergeRes = strategy.merge(mergedValue, current);
        if (mergeRes.getMergedValue() != null)
        {
          mergedValue = mergeRes.getMergedValue();
        }
        else
        {
          Logger.log("Merge failed: " + rule + "." + propName + " Reason: " + mergeRes.getFailureReason());
        }
      }
      return mergedValue;
    }
    else
    {
      Logger.log("No merge strategy found: " + rule + "." + propName);
      return null;
    }
  }
  
  /**
   * Every key must parse as an int or NumberFormatException is thrown. For example, "2" and "4"
   * give "4". Starting at Integer.MIN_VALUE lets any value replace the initial max. An empty map
   * returns null.
   */
  private String mergeMax(MapToLists possibleValues)
  {
    int max = Integer.MIN_VALUE;
    String maxString = null;
    for (Iterator it = possibleValues.keySet().iterator(); it.hasNext();)
    {
      String current = (String) it.next();
      int currentInt = Integer.parseInt(current);
      if (currentInt > max)
      {
        max = currentInt;
        maxString = current;
      }
    }
    return maxString;
  }
  
  // Convenience class to record value, source pairs 
  private static class PropertyContribution
  {
    private String value;
    private String sourceRule;
    public PropertyContribution(String value, String sourceRule)
    {
      this.value = value;
      this.sourceRule = sourceRule;
    }
    public String getValue()
    {
      return this.value;
    }
    public String getSourceRule()
    {
      return this.sourceRule;
    }
  }
}
