package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;

import java.io.Writer;

/**
 * Implementations are instantiated from the extension's "class" attribute by
 * MetricResultWriterDescriptor.createWriter, so they need a public no-argument constructor.
 */
public interface MetricResultWriter
{
// -----------------------------------------------------------------------------------------------
// Configuration Methods
// -----------------------------------------------------------------------------------------------
   
   /**
    * Sets the writer that results are written to.
    */
   public void setWriter(Writer writer);
   
   /**
    * For those writers that have color output, this sets the color to use to highlight 
    * bounds violations.  Writers without colored output capabilities can simply 
    * implement this as a no-op.
    *  
    * @param colorName The color name.
    */
   public void setViolatedBoundsColor(String colorName); 
   
// -----------------------------------------------------------------------------------------------
// Writing Methods
// -----------------------------------------------------------------------------------------------
   
   public void writeResults(MetricResultSet metricResults);
   
   public Object writeResult(Object scope, String metricName, String metricType,
                             MetricResultBound[] violatedBounds);
}
