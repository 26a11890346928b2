/*
 * Inverts one wrapped filter: a non-null resource is selected exactly when the wrapped filter
 * refuses it, while a null resource is refused outright. Similarity checks and deep copies recurse
 * into the wrapped filter, and toString puts an exclamation mark before the wrapped filter's text.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import org.eclipse.core.resources.IResource;

/**
 * A resource analysis filter indicating resources that are not matched
 * by a given filter.
 */
public class NotAnalysisResourceFilter extends AbstractAnalysisResourceFilter {

  private AnalysisResourceFilter filter;


  public NotAnalysisResourceFilter(AnalysisResourceFilter filter) {
    this.filter = filter;
  }
  
  
  public boolean isSimilarTo(AnalysisResourceFilter other) {
    if (other instanceof NotAnalysisResourceFilter == false) return false;
    return this.filter.isSimilarTo(((NotAnalysisResourceFilter)other).filter);
  }
  

  public AnalysisResourceFilter getFilter() {
    return this.filter;
  }
  
  
  public AnalysisResourceFilter deepCopy() {
    return new NotAnalysisResourceFilter(this.filter.deepCopy());
  }

  public String toString() {
    return new StringBuffer(String.valueOf('!')).append(this.filter.toString()).toString();
  }
  

	public boolean selects(IResource resource) {
		if (resource == null) return false;

    return !this.filter.selects(resource);
	}  
  
}
