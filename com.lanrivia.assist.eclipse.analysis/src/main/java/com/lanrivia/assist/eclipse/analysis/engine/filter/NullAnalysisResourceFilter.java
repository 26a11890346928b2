package com.lanrivia.assist.eclipse.analysis.engine.filter;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Null pattern implementation for the AnalysisResourceFilter.  This filter
 * matches all resources.
 * 
 * @see AndAnalysisResourceFilter
 * @see NotAnalysisResourceFilter
 * @see OrAnalysisResourceFilter
 * @see PatternBasedAnalysisResourceFilter
 */
public class NullAnalysisResourceFilter extends AbstractAnalysisResourceFilter {
  
  
  /**
   * A shared instance; because deepCopy returns the same object, a single instance can serve
   * everywhere.
   */
  public static AnalysisResourceFilter DEFAULT = new NullAnalysisResourceFilter();
  

  public boolean isSimilarTo(AnalysisResourceFilter filter) {
    return filter instanceof NullAnalysisResourceFilter;
  }
  
  
  /**
   * The filter has no state, so the same instance is returned instead of a copy.
   */
  public AnalysisResourceFilter deepCopy() {
    return this;
  }

  public String toString() { return "Null Filter"; }

  
	/**
	 * Matches every resource except null.
	 */
	public boolean selects(IResource resource) {
		if (resource != null) return true;
		return false;
	}  

  /**
   * Every entry is kept, so the given list itself is returned rather than a new one.
   */
  public List select(List resources) {
    return resources;
  }

}
