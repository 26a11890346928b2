package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * An <code>AnalysisTargetSelector</code> is able to determine which analysis targets to use
 * for an individual analysis item set.
 */
public abstract class AnalysisTargetSelector
{

  /**
   * Return an array of analysis targets to analyze.
   *
   * @param analysisTargetTypes the known analysis target types
   *
   * @return an array of analysis targets to be analyzed
   */
  public abstract AnalysisTarget[] getAnalysisTargets(AnalysisTargetType[] analysisTargetTypes);

}
