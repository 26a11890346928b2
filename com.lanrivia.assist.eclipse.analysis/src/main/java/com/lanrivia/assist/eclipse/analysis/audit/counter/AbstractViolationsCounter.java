package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the violations of the result sets of an audit series by key (a project, a rule group or
 * an author) and by severity. The keys are listed in the order that <code>getKeys</code> gives;
 * a violation whose key is not listed is not counted.
 */
abstract class AbstractViolationsCounter
{
  private final AuditViolationSet[] resultSets;
  private final List keys;

  /** [set][severity: high, medium, low][key] */
  private final int[][][] counts;

  AbstractViolationsCounter(AuditSeries series)
  {
    resultSets = series.getViolationSets();
    keys = getKeys(series, resultSets);
    counts = new int[resultSets.length][3][keys.size()];
    for (int i = 0; i < resultSets.length; i++)
    {
      AuditViolation[] violations = resultSets[i].getViolations();
      for (int j = 0; j < violations.length; j++)
      {
        int index = keys.indexOf(getKey(violations[j]));
        if (index >= 0)
          counts[i][AuditRule.HIGH_SEVERITY - Math.max(0, Math.min(2, violations[j].getSeverity()))][index]++;
      }
    }
  }

  /** The keys in display order, from the violations of the sets. */
  abstract List getKeys(AuditSeries series, AuditViolationSet[] sets);

  /** The distinct keys of the violations of the sets, in the order found. */
  List gatherKeys(AuditViolationSet[] sets)
  {
    List found = new ArrayList();
    for (int i = 0; i < sets.length; i++)
    {
      AuditViolation[] violations = sets[i].getViolations();
      for (int j = 0; j < violations.length; j++)
      {
        Object key = getKey(violations[j]);
        if (key != null && !found.contains(key))
          found.add(key);
      }
    }
    return found;
  }

  /** The key of the violation, or null. */
  abstract Object getKey(AuditViolation violation);

  /** The label of the key. */
  abstract String getLabel(Object key);

  List keys()
  {
    return keys;
  }

  public AuditViolationSet[] getResultSets()
  {
    return resultSets;
  }

  /**
   * One row per key, in key order, with the number of violations in each result set.
   */
  public ViolationCount[] getTableCounts()
  {
    ViolationCount[] rows = new ViolationCount[keys.size()];
    for (int k = 0; k < rows.length; k++)
    {
      int[] values = new int[resultSets.length];
      for (int i = 0; i < resultSets.length; i++)
        values[i] = total(i, k);
      rows[k] = new ViolationCount(getLabel(keys.get(k)), values);
    }
    return rows;
  }

  /**
   * For one result set, one row per severity (high, medium, low) with the number of violations
   * of each key.
   */
  public ViolationCount[] getCountsForSet(int setIndex)
  {
    ViolationCount[] rows = new ViolationCount[3];
    for (int s = 0; s < 3; s++)
      rows[s] = new ViolationCount(AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY - s],
        (int[]) counts[setIndex][s].clone());
    return rows;
  }

  /** The largest number of violations of one key in the result set. */
  int getMaximum(int setIndex)
  {
    int max = 0;
    for (int k = 0; k < keys.size(); k++)
      max = Math.max(max, total(setIndex, k));
    return max;
  }

  /** The largest number of violations of one key in any result set. */
  int getMaximum()
  {
    int max = 0;
    for (int i = 0; i < resultSets.length; i++)
      max = Math.max(max, getMaximum(i));
    return max;
  }

  private int total(int setIndex, int keyIndex)
  {
    int[][] bySeverity = counts[setIndex];
    return bySeverity[0][keyIndex] + bySeverity[1][keyIndex] + bySeverity[2][keyIndex];
  }
}
