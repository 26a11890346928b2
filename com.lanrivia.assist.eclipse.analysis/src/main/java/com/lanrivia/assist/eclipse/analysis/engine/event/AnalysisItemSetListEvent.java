package com.lanrivia.assist.eclipse.analysis.engine.event;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;

import java.util.EventObject;

/**
 * Change event for an AnalysisItemSetList instance.
 *
 */
public class AnalysisItemSetListEvent extends EventObject {
  /**
   * Which of these fields is set depends on the constructor used; the rest stay null.
   */
  private AnalysisItemSet oldAnalysisItemSet;
  private AnalysisItemSet newAnalysisItemSet;
  private AnalysisItemSet[] analysisItemSets;
  
  /**
   * General constructor.
   * 
   * @param source the list that produced the event
   */
  public AnalysisItemSetListEvent(AnalysisItemSetList source) {
    // Leaves all three item-set fields null; only the source list is carried.
    super(source);
  }
  
  /**
   * Constructor for the analysis item set that was changed.
   * 
   * @param source the list that produced the event
   * @param oldAnalysisItemSet the old AnalysisItemSet
   * @param newAnalysisItemSet the new AnalysisItemSet
   */
  public AnalysisItemSetListEvent(AnalysisItemSetList source, AnalysisItemSet oldAnalysisItemSet, AnalysisItemSet newAnalysisItemSet) {
    super(source);
    this.oldAnalysisItemSet = oldAnalysisItemSet;
    this.newAnalysisItemSet = newAnalysisItemSet;
  }
  
  /**
   * Constructor for a set of analysis item sets.
   * 
   * @param source the list that produced the event
   * @param analysisItemSets an array of AnalysisItemSet
   */
  public AnalysisItemSetListEvent(AnalysisItemSetList source, AnalysisItemSet[] analysisItemSets) {
    super(source);
    this.analysisItemSets = analysisItemSets;
  }
  
  /** 
   * @return the list that produced the event
   */
  public AnalysisItemSetList getAnalysisItemSetList() {
    // Every constructor takes an AnalysisItemSetList source, so this cast does not fail.
    return (AnalysisItemSetList) getSource();
  }

  /**
   * @return the old AnalysisItemSet
   */
  public AnalysisItemSet getOldAnalysisItemSet() {
    return this.oldAnalysisItemSet;
  }
  
  /**
   * @return the new AnalysisItemSet
   */
  public AnalysisItemSet getNewAnalysisItemSet() {
    return this.newAnalysisItemSet;
  }
  
  /**
   * @return an array of AnalysisItemSet
   */
  public AnalysisItemSet[] getAnalysisItemSets() {
    // Returns the stored array itself, so changes made by one listener are seen by the others.
    return this.analysisItemSets;
  }
}
