package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * A <code>DynamicAnalysisTargetSelector</code> is able to perform just-in-time selection of
 * targets for an analysis specification. It ignores the given list of all targets to be handled
 * elsewhere.
 */
public class DynamicAnalysisTargetSelector
    extends AnalysisTargetSelector
{

  private static final AnalysisTarget[] EMPTY_TARGET_LIST = new AnalysisTarget[] {};

  /**
   * {@inheritDoc}
   */
  @Override
  public AnalysisTarget[] getAnalysisTargets(AnalysisTargetType[] analysisTargetTypes)
  {
    // Returns the same zero-length array on every call, whatever types are passed. No targets are
    // chosen up front.
    return EMPTY_TARGET_LIST;
  }

}
