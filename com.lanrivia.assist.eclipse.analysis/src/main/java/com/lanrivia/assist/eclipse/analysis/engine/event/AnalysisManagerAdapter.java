/*
 * Supplies empty implementations of all five AnalysisManagerListener callbacks, so a listener
 * subclass overrides only the notifications it cares about and ignores the rest.
 */
package com.lanrivia.assist.eclipse.analysis.engine.event;

/**
 * Declared abstract yet has no abstract methods, so it cannot be instantiated directly, only
 * subclassed. An overriding method must keep the exact parameter type; otherwise it becomes an
 * overload that is never called.
 */
public abstract class AnalysisManagerAdapter implements AnalysisManagerListener {

  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener#analysisItemSetsAdded(com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent)
   */
  public void analysisItemSetsAdded(AnalysisManagerEvent event) {
  }
  
  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener#analysisItemSetsRemoved(com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent)
   */
  public void analysisItemSetsRemoved(AnalysisManagerEvent event) {
  }
  
  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener#analysisResultAdded(com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent)
   */
  public void analysisResultAdded(AnalysisManagerEvent event) {
  }
  
  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener#analysisResultCompleted(com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent)
   */
  public void analysisResultCompleted(AnalysisManagerEvent event) {
  }
  
  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener#analysisResultRemoved(com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent)
   */
  public void analysisResultRemoved(AnalysisManagerEvent event) {
  }

}
