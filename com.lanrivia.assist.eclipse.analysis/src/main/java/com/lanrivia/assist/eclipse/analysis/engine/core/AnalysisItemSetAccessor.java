/*
 * Resolves an analysis item set by its name, for importers building sets from XML.
 */
package com.lanrivia.assist.eclipse.analysis.engine.core;

public interface AnalysisItemSetAccessor
{
  public AnalysisItemSet getAnalysisItemSet(String setName);
}
