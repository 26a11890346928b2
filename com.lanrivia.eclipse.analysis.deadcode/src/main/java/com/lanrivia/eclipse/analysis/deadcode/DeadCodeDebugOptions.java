package com.lanrivia.eclipse.analysis.deadcode;

/**
 * Debug options used in the dead code analyser
 *
 */
public interface DeadCodeDebugOptions
{
  /**
   * Trace option for the phases of DeadCodeCollector.runAnalysis.
   */
  String COLLECTION = "com.lanrivia.eclipse.analysis.deadcode/debug/collection";
  String MEMORY_USAGE = "com.lanrivia.eclipse.analysis.deadcode/debug/memoryUsage";

}
