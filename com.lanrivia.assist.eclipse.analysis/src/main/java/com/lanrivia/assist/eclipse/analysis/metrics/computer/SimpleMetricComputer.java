/*
 * Wraps one int count, shown through MetricsUtils.printInt and ordered by the same number widened
 * to double.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.computer;

import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

/**
 * A computer whose value is a single count.
 */
public class SimpleMetricComputer implements MetricComputer
{
   private final int value;

   public SimpleMetricComputer(int value)
   {
      this.value = value;
   }

   public int getValue()
   {
      return value;
   }

   public String getResultValue()
   {
      return MetricsUtils.printInt(value);
   }

   public double getOrderingValue()
   {
      // Widening an int to double is exact, so the ordering matches the count.
      return value;
   }
}
