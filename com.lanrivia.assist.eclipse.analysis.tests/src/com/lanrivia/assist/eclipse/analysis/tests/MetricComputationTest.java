/*
 * Checks values that metrics rest on: how QuotientMetricComputer formats averages and ratios and
 * handles a zero divisor, and how bounds store their maximum in a Preferences object. It also
 * checks how CharacterData counts lines, semicolons and each kind of comment in a snippet, and how
 * MetricsUtils prints small ratios.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.IntegerMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import org.eclipse.core.runtime.Preferences;
import org.junit.Test;

/**
 * The computers, bounds and source counts that the metric values rest on.
 */
public class MetricComputationTest
{
  @Test
  public void quotientShowsAveragesAndRatiosAndGuardsAgainstZero()
  {
    // 5 / 2 = 2.5 is shown with two decimals; with the ratio flag, 1 / 4 is shown as a percentage.
    assertEquals("2.50", new QuotientMetricComputer(5, 2, false).getResultValue());
    assertEquals("25%", new QuotientMetricComputer(1, 4, true).getResultValue());
    // A divisor of 0 gives an ordering value of 0.0.
    assertEquals(0.0, new QuotientMetricComputer(3, 0, false).getOrderingValue(), 0.0);
  }

  @Test
  public void boundsKeepTheirMaximumInTheSetPreferences()
  {
    Preferences preferences = new Preferences();
    IntegerMaximumBound count = new IntegerMaximumBound(preferences, "m", true, 60);
    assertTrue(count.isEnabled());
    assertTrue(count.isValid(60));
    assertFalse(count.isValid(61));
    // The new maximum is stored under key "m", so a fresh bound on the same preferences reads 10
    // instead of its default 60 and rejects 11.
    count.setMaximum(10);
    assertFalse(new IntegerMaximumBound(preferences, "m", true, 60).isValid(11));
    DoubleMaximumBound average = new DoubleMaximumBound(preferences, "d", false, 6.0);
    assertFalse(average.isEnabled());
    // The disabled bound still compares against its maximum: 6.01 exceeds 6.0.
    assertFalse(average.isValid(6.01));
  }

  @Test
  public void sourceCountsSeparateCodeFromComments()
  {
    CharacterData data = new CharacterData(new ScopedDataHolder(null));
    data.addDataForSource("int a; /* x\n y */ int b; // c\n/** doc */\nString s = \"// not; a comment\";\n");
    assertEquals(4, data.getLineCount());
    assertEquals(3, data.getLinesOfCodeCount());
    assertEquals(3, data.getSemicolonCount());
    assertEquals(1, data.getMultilineCommentCount());
    assertEquals(1, data.getEndOfLineCommentCount());
    assertEquals(1, data.getJavadocCommentCount());
  }

  @Test
  public void tinyRatioPrintsAsZeroPercent()
  {
    // 0.000001 is 0.0001 percent and prints as "0%"; 0.1234 prints with one decimal as "12.3%".
    assertEquals("0%", MetricsUtils.printRatio(0.000001));
    assertEquals("12.3%", MetricsUtils.printRatio(0.1234));
  }
}
