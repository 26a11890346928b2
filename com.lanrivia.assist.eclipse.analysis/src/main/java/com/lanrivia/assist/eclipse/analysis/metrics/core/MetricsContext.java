/*
 * Analysis context for metrics. addResult puts results into the MetricResultSet the context wraps,
 * failures to analyze a target are dropped without any record, and caches are kept between
 * analyses. MetricsEngine builds these contexts.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

/**
 * addResult casts getResults() to MetricResultSet, so a context built around any other kind of
 * result set fails with ClassCastException on the first added result.
 */
public class MetricsContext extends AnalysisContext
{
// -----------------------------------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------------------------------
   
   public MetricsContext(AnalysisResultSet results) { super(results); }
   
// -----------------------------------------------------------------------------------------------
// Restricted Instance Methods
// ----------------------------------------------------------------------------------------------- 
   
   public void addResult(MetricResult result)
   {
      ((MetricResultSet) getResults()).addResult(result);
   }
   
// -----------------------------------------------------------------------------------------------
// AnalysisContext Methods
// ---------------------------------------------------------------------------------------------- 

   public void failedToAnalyze(AnalysisTarget target, Throwable exception)
   {
   }
   
// -----------------------------------------------------------------------------------------------
// AnalysisContext Template Methods
// ---------------------------------------------------------------------------------------------- 
    
   /** 
    * Caches are kept between analyses.
    */
   protected boolean canFlushCachesBetweenAnalyses() { return false; }
}
