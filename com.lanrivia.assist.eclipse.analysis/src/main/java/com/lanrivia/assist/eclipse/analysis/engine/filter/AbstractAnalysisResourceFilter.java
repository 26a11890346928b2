package com.lanrivia.assist.eclipse.analysis.engine.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Base of the resource filters: a list is filtered by asking <code>selects</code> about the
 * resource of each entry. Entries that have no resource (such as Java elements in archives) are
 * kept, since the filter cannot judge them.
 */
public abstract class AbstractAnalysisResourceFilter implements AnalysisResourceFilter {

  public List select(List resources) {
    List result = new ArrayList(resources.size());
    for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
      Object entry = iterator.next();
      IResource resource = null;
      if (entry instanceof IResource) {
        resource = (IResource) entry;
      } else if (entry instanceof IAdaptable) {
        resource = (IResource) ((IAdaptable) entry).getAdapter(IResource.class);
      }
      if (resource == null || selects(resource)) {
        result.add(entry);
      }
    }
    return result;
  }
}
