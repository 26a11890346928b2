/*
 * Base for filters built from an array of at least two child filters. The array is stored as
 * passed in, without copying, and getFilters hands out that same array. Subclasses get
 * position-by-position similarity checks and element-wise deep copies.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

/**
 * An analysis filter that describes a means of combining other analysis filters
 * into a meaningful composite.
 */
public abstract class CompoundAnalysisResourceFilter extends AbstractAnalysisResourceFilter {

  private AnalysisResourceFilter[] filters;


  public CompoundAnalysisResourceFilter(AnalysisResourceFilter[] filters) {
    if ((filters == null) || (filters.length < 2))
      throw new IllegalArgumentException("compound filters must contain at least two filters");
    this.filters = filters;
  }

  
  public boolean isSimilarTo(AnalysisResourceFilter filter) {
    // An exact class match is required, so an and filter is never similar to an or filter with the
    // same children. The children are then compared pairwise by position, so the same children in
    // a different order are not similar.
    if (getClass() != filter.getClass()) return false;
    AnalysisResourceFilter[] thatFilters = ((CompoundAnalysisResourceFilter)filter).filters;
    int count = this.filters.length;
    if (count != thatFilters.length) return false;
    
    for (int i=0; i < count; i++) {
      if (this.filters[i].isSimilarTo(thatFilters[i]) == false) return false;
    }
    return true;
  }
  
  
	public AnalysisResourceFilter[] getFilters() {
		return this.filters;
	}
  
  
  protected AnalysisResourceFilter[] getCopiedFilters() {
    int count = this.filters.length;
    AnalysisResourceFilter[] copiedFilters = new AnalysisResourceFilter[count];
    for (int i=0; i < count; i++)
      copiedFilters[i] = this.filters[i].deepCopy();
    return copiedFilters;
  }

}
