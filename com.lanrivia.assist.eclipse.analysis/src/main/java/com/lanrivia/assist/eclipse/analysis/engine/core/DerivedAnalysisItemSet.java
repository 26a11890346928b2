package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * A <code>DerivedAnalysisItemSet</code> is derived from a parent analysis item set.
 */
public interface DerivedAnalysisItemSet
{

  /**
   * Return the analysis item set whose analysis items will be used to control analysis.
   * 
   * @return the analysis item set
   */
  public AnalysisItemSet getParent();

  /**
   * Set the analysis item set whose analysis items will be used to control analysis.
   * 
   * @param ais the analysis item set
   */
  public void setParent(AnalysisItemSet ais);

}
