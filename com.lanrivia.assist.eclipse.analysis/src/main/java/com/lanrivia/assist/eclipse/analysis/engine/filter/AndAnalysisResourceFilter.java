/*
 * Selects a resource only when every child filter selects it, asking the children in order and
 * stopping at the first refusal. A null resource is refused before any child is asked. The
 * children come from the compound base class, which requires at least two.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import org.eclipse.core.resources.IResource;

/**
 * A resource analysis filter indicating resources that are mutually matched
 * by multiple filters.
 */
public class AndAnalysisResourceFilter extends CompoundAnalysisResourceFilter {

  public AndAnalysisResourceFilter(AnalysisResourceFilter[] filters) {
    super(filters);
  }
  
  public AnalysisResourceFilter deepCopy() {
    return new AndAnalysisResourceFilter(getCopiedFilters());
  }
  
  public String toString() {
    AnalysisResourceFilter[] filters = getFilters();
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i < filters.length; i++) {
      if (i > 0) buffer.append(" & ");
      // Nested compound children are wrapped in parentheses so the infix text keeps its grouping,
      // for example a & (b | c).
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
      if (filters[i].selects(resource) == false) return false;
    }
    
		return true;
	}  
  
}
