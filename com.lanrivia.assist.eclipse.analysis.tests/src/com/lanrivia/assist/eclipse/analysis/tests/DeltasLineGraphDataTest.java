/*
 * Checks the deltas a DeltasLineGraphData derives from a base graph. The base graph's counts are
 * fixed by overriding getViolationCounts, so no audit series is needed.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertArrayEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.DeltasLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import org.junit.Test;

/**
 * The differences a deltas graph takes from the counts of its base graph.
 */
public class DeltasLineGraphDataTest
{
  @Test
  public void deltasAreTakenFromTheBaseCounts()
  {
    AuditSeriesLineGraphData base = new AuditSeriesLineGraphData(null)
    {
      protected ViolationCount[] getViolationCounts(AuditSeries series)
      {
        // One series, "Total", with the counts 5, 2 and 6 in order.
        return new ViolationCount[] {new ViolationCount("Total", new int[] {5, 2, 6})};
      }
    };
    DeltasLineGraphData deltas = new DeltasLineGraphData(base);
    // Each tooltip is the earlier count minus the next: 5 - 2 = 3 and 2 - 6 = -4, so three counts
    // give two deltas.
    assertArrayEquals(new String[] {"3", "-4"}, deltas.getValueToolTips()[0]);
    assertArrayEquals(new double[] {1, 0}, deltas.getValues()[0], 0);
  }
}
