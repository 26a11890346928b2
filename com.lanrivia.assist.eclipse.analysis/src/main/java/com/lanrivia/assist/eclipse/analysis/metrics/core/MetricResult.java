package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;

import java.util.Comparator;

/**
 * The value of one metric for one scope (a project, package, compilation unit, type, method and
 * so on), with its details and the results for the scopes it contains.
 */
public interface MetricResult
{
   public static final Comparator SORT_BY_NAME = new Comparator() {
      public int compare(Object first, Object second)
      {
         return ((MetricResult) first).getResultName().compareToIgnoreCase(((MetricResult) second).getResultName());
      }
   };

   public static final Comparator SORT_BY_VALUE = new Comparator() {
      public int compare(Object first, Object second)
      {
         return Double.compare(((MetricResult) first).getMetricComputer().getOrderingValue(),
                               ((MetricResult) second).getMetricComputer().getOrderingValue());
      }
   };

   public Metric getMetric();

   public Object getScope();

   public MetricResult getParent();

   public MetricResult getRoot();

   public MetricResult[] getChildren();

   public MetricResultDetail[] getDetails();

   public MetricComputer getMetricComputer();

   /**
    * Return the bounds that the value of this result violates.
    */
   public MetricResultBound[] getViolatedBounds();

   public boolean hasViolatedBounds();

   /**
    * Return true if this result or any result below it violates a bound.
    */
   public boolean hasOrContainsViolatedBounds();

   /**
    * Return the name of the metric for a top-level result, otherwise the name of the scope.
    */
   public String getResultName();

   public String getResultValue();

   public String getResultDescription();

   /**
    * Return the names of the results from the root down to this one, separated by slashes.
    */
   public String getPath();

   /**
    * Return a copy of this result and the results below it, for the specified scope and without a
    * parent.
    */
   public MetricResult cloneWithScope(Object scope);

   /**
    * Write this result and its details on the writer.
    */
   public void writeOn(MetricResultWriter writer);
}
