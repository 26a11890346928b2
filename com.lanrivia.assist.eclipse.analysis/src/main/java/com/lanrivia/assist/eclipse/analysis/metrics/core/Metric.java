package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * An analysis item that measures the code and reports its findings as metric results.
 */
public interface Metric extends AnalysisItem
{
   /**
    * Return the smallest value that this metric can report.
    */
   public double getMinimumValue();

   /**
    * Return the largest value that this metric can report.
    */
   public double getMaximumValue();
}
