package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

/**
 * The number of violations fixed between each result set and the one before it, by row of
 * another counter: the previous count less the current one (0 for the first result set).
 */
public class DeltaViolationCounter
{
  private final AuthorViolationCounter counter;

  public DeltaViolationCounter(AuthorViolationCounter counter)
  {
    this.counter = counter;
  }

  public ViolationCount[] getViolationCounts()
  {
    ViolationCount[] counts = counter.getViolationCounts();
    ViolationCount[] deltas = new ViolationCount[counts.length];
    for (int i = 0; i < counts.length; i++)
    {
      int[] values = counts[i].getCounts();
      int[] fixed = new int[values.length];
      for (int j = 1; j < values.length; j++)
        fixed[j] = values[j - 1] - values[j];
      deltas[i] = new ViolationCount(counts[i].getName(), fixed);
    }
    return deltas;
  }
}
