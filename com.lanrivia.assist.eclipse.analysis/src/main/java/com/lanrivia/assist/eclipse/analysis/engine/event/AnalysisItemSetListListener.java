/*
 * Callbacks that an AnalysisItemSetList listener implements; each receives an
 * AnalysisItemSetListEvent, whose filled fields depend on which event constructor built it.
 */
package com.lanrivia.assist.eclipse.analysis.engine.event;

/**
 * Change listener for an AnalysisItemSetList instance.
 *
 */
public interface AnalysisItemSetListListener {
  public void analysisItemSetsAdded(AnalysisItemSetListEvent event);
  public void analysisItemSetsRemoved(AnalysisItemSetListEvent event);
  public void defaultAnalysisItemSetChanged(AnalysisItemSetListEvent event);
  public void dynamicAnalysisItemSetChanged(AnalysisItemSetListEvent event);
  public void analysisItemSetsChanged(AnalysisItemSetListEvent event);
}
