package com.lanrivia.assist.eclipse.analysis.metrics.computer;

/**
 * A computer that holds a value already computed: the text to show and the number to order by.
 */
public class NonCombiningMetricComputer implements MetricComputer
{
   private final String resultValue;
   private final double orderingValue;

   public NonCombiningMetricComputer(String resultValue, double orderingValue)
   {
      this.resultValue = resultValue;
      this.orderingValue = orderingValue;
   }

   public String getResultValue()
   {
      return resultValue;
   }

   public double getOrderingValue()
   {
      return orderingValue;
   }
}
