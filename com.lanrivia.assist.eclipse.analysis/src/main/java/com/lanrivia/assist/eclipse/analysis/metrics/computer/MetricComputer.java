package com.lanrivia.assist.eclipse.analysis.metrics.computer;

/**
 * Computes the value of a metric result: the text that is shown for it and the number by which
 * results are ordered and checked against their bounds.
 */
public interface MetricComputer
{
   /**
    * Return the value as it is shown to the user.
    */
   public String getResultValue();

   /**
    * Return the value as a number, used for sorting and for checking bounds.
    */
   public double getOrderingValue();
}
