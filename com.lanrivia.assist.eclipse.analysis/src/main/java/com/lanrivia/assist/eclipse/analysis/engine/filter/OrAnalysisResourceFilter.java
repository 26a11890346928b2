/*
 * Selects a resource when any child filter selects it, asking the children in order and stopping
 * at the first match. A null resource is refused before any child runs. The children come from the
 * compound base class, which requires at least two.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import org.eclipse.core.resources.IResource;

/**
 * A resource analysis filter indicating resources that are matched
 * by at least one of several filters.
 */
public class OrAnalysisResourceFilter extends CompoundAnalysisResourceFilter {

  public OrAnalysisResourceFilter(AnalysisResourceFilter[] filters) {
    super(filters);
  }
  
  public AnalysisResourceFilter deepCopy() {
    return new OrAnalysisResourceFilter(getCopiedFilters());
  }
  
  public String toString() {
    AnalysisResourceFilter[] filters = getFilters();
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i < filters.length; i++) {
      if (i > 0) buffer.append(" | ");
      // Compound children are parenthesised, so an and filter nested inside an or filter prints as
      // a | (b & c).
      if (filters[i] instanceof CompoundAnalysisResourceFilter) buffer.append('(');
      buffer.append(filters[i]);
      if (filters[i] instanceof CompoundAnalysisResourceFilter) buffer.append(')');
    }
    return buffer.toString();
  }
  
	public boolean selects(IResource resource) {
		if (resource == null) return false;

    AnalysisResourceFilter[] filters = getFilters();
    for (int i=0; i < filters.length; i++) {
      if (filters[i].selects(resource)) return true;
    }
    
		return false;
	}  
  
}
