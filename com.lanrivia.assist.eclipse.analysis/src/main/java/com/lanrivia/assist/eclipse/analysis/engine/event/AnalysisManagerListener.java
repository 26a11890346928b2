/*
 * Receives AnalysisManager notifications about item sets being added or removed and about analysis
 * results being added, completed or removed.
 */
package com.lanrivia.assist.eclipse.analysis.engine.event;

public interface AnalysisManagerListener {

  public void analysisItemSetsAdded(AnalysisManagerEvent event);
  public void analysisItemSetsRemoved(AnalysisManagerEvent event);
  public void analysisResultAdded(AnalysisManagerEvent event);
  public void analysisResultCompleted(AnalysisManagerEvent event);
  public void analysisResultRemoved(AnalysisManagerEvent event);
}
