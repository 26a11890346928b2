/*
 * Singleton metrics engine whose only specialization is building MetricsContext instances, either
 * around a new MetricResultSet with the given name or around an existing result set.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisEngine;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;

public class MetricsEngine extends AnalysisEngine
{
// -----------------------------------------------------------------------------------------------
// Attributes
// -----------------------------------------------------------------------------------------------
   
   private static final MetricsEngine UniqueInstance = new MetricsEngine();
	
// -----------------------------------------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------------------------------------

   private MetricsEngine() {}
   
   public static MetricsEngine getInstance() { return UniqueInstance; }

// -----------------------------------------------------------------------------------------------
// Restricted Instance Methods
// -----------------------------------------------------------------------------------------------

   protected AnalysisContext createAnalysisContext(String name)
   { 
   	// Fresh run: results added through the context collect in this new, named set.
   	return new MetricsContext(new MetricResultSet(name));
   }
   
   protected AnalysisContext createAnalysisContext(AnalysisResultSet results)
   {
   	// The given set is wrapped without a type check, and MetricsContext.addResult needs it to be a
   	// MetricResultSet.
   	return new MetricsContext(results);
   }
}
