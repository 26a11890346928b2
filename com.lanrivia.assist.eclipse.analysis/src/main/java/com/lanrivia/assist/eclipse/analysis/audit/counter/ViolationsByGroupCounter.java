/*
 * Counts audit violations by the rule group of each violation's rule. Only groups that have at
 * least one violation become keys, sorted by name without regard to case. The base counter tallies
 * each violation under its group, and the public getters read that tally.
 */
package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The violations of an audit series counted by the group of their rule, for the groups with at
 * least one violation, in name order.
 */
public class ViolationsByGroupCounter extends AbstractViolationsCounter
{
  public ViolationsByGroupCounter(AuditSeries series)
  {
    super(series);
  }

  List getKeys(AuditSeries series, AuditViolationSet[] sets)
  {
    // gatherKeys leaves out null groups, so violations whose rule has no group get no row and are
    // not counted.
    List groups = gatherKeys(sets);
    Collections.sort(groups, new Comparator()
    {
      public int compare(Object first, Object second)
      {
        // Names that differ only in case compare equal, and because Collections.sort is stable
        // they keep the order in which they were found.
        return ((AnalysisItemGroup) first).getName().compareToIgnoreCase(((AnalysisItemGroup) second).getName());
      }
    });
    return groups;
  }

  Object getKey(AuditViolation violation)
  {
    // This must return the same group objects that gatherKeys collected, because the base counter
    // finds each violation's row with indexOf on the key list.
    return violation.getAuditRule().getAnalysisItemGroup();
  }

  String getLabel(Object key)
  {
    return ((AnalysisItemGroup) key).getName();
  }

  public AnalysisItemGroup[] getGroups()
  {
    return (AnalysisItemGroup[]) keys().toArray(new AnalysisItemGroup[keys().size()]);
  }

  public int getGroupCount()
  {
    return keys().size();
  }

  public int getMaximumViolationsInGroup(int setIndex)
  {
    return getMaximum(setIndex);
  }

  public int getMaximumViolationsInGroup()
  {
    return getMaximum();
  }
}
