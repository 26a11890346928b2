package com.lanrivia.assist.eclipse.analysis.metrics.core;

/**
 * Additional information attached to a metric result, such as a breakdown of its value.
 */
public interface MetricResultDetail
{
   public String getName();

   /**
    * Write this detail on the writer, below the element that the writer returned for the parent.
    */
   public void writeOn(MetricResultWriter writer, Object parent);
}
