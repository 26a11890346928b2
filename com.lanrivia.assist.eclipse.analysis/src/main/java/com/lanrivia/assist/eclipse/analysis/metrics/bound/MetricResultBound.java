package com.lanrivia.assist.eclipse.analysis.metrics.bound;

/**
 * A limit on the value of a metric result. A result whose value is not valid carries the bound it
 * violates.
 */
public interface MetricResultBound
{
   /**
    * Return true if the bound is checked at all.
    */
   public boolean isEnabled();

   /**
    * Return true if the value lies within the bound.
    */
   public boolean isValid(double value);
}
