/*
 * Carries the details of an AnalysisManager notification: either the item sets affected, or a
 * result set plus a show-hint flag, depending on which constructor built it.
 */
package com.lanrivia.assist.eclipse.analysis.engine.event;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;

public class AnalysisManagerEvent {

  private AnalysisManager manager;
  private AnalysisItemSet[] itemSets;
  private AnalysisResultSet result;
  private boolean showHint;

  /**
   * Fields not set by this constructor keep Java defaults: result is null and showHint is false.
   */
  public AnalysisManagerEvent(AnalysisManager manager, AnalysisItemSet[] itemSets) {
    super();
    this.manager = manager;
    this.itemSets = itemSets;
  }
  
  /**
   * Used for result notifications; getAnalysisItemSets then returns null.
   */
  public AnalysisManagerEvent(AnalysisManager manager, AnalysisResultSet result, boolean showHint) {
    super();
    this.manager = manager;
    this.result = result;
    this.showHint = showHint;
  }
  
  public AnalysisManager getAnalysisManager() {
    return this.manager;
  }
  
  public AnalysisItemSet[] getAnalysisItemSets() {
    return this.itemSets;
  }
  
  public AnalysisResultSet getAnalysisResult() {
    return this.result;
  }
  
  public boolean getShowHint() {
    return this.showHint;
  }
}
