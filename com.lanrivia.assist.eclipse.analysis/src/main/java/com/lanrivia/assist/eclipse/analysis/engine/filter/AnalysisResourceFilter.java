/*
 * Contract for filters that decide whether a resource is included, compare by structure, copy
 * themselves and narrow a resource list.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import java.util.List;

import org.eclipse.core.resources.IResource;

public interface AnalysisResourceFilter {
  
  public boolean isSimilarTo(AnalysisResourceFilter filter); 

  
  public AnalysisResourceFilter deepCopy();
  
  
  public boolean selects(IResource resource);
  
  
  public List select(List resources);
}
