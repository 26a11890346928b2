package com.lanrivia.assist.eclipse.analysis.metrics.computer;

import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

/**
 * A computer whose value is the quotient of two numbers, such as an average or a ratio. A ratio
 * is shown as a percentage, any other quotient as a decimal number. A zero denominator gives 0.
 */
public class QuotientMetricComputer implements MetricComputer
{
   private final double numerator;
   private final double denominator;
   private final boolean isRatio;

   public QuotientMetricComputer(double numerator, double denominator, boolean isRatio)
   {
      this.numerator = numerator;
      this.denominator = denominator;
      this.isRatio = isRatio;
   }

   public double getNumerator()
   {
      return numerator;
   }

   public double getDenominator()
   {
      return denominator;
   }

   public boolean isRatio()
   {
      return isRatio;
   }

   public String getResultValue()
   {
      double quotient = getOrderingValue();
      return isRatio ? MetricsUtils.printRatio(quotient) : MetricsUtils.printDouble(quotient);
   }

   public double getOrderingValue()
   {
      if (denominator == 0.0) return 0.0;
      return numerator / denominator;
   }
}
