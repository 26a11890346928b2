package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * An <code>Analyzer</code> performs the analysis for one analysis item within an analysis context.
 */
public interface Analyzer
{

  /**
   * Return the analysis context.
   * 
   * @return the context
   */
  public AnalysisContext getContext();

  /**
   * Return the analysis item for this analyzer.
   * 
   * @return the analysis item
   */
  public AnalysisItem getAnalysisItem();

  /**
   * Inform the analyzer that the target analysis has ended and that it may now perform any stored
   * analyses and log those results.
   */
  public void analysisEnded();

}
