/*
 * Collects analysis targets from every project in the workspace by filtering each resource's
 * project-relative path through Ant-style inclusion and exclusion patterns. getAnalysisTargets
 * visits all resources of each project with a proxy visitor. A resource whose path matches some
 * inclusion pattern and no exclusion pattern is handed to every requested target type, which adds
 * its targets to one shared set whose contents are returned.
 */
package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.eclipse.debug.Logger;

import org.apache.tools.ant.types.selectors.SelectorUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class GlobalAnalysisTargetSelector extends AnalysisTargetSelector {
  /**
   * Ant-style patterns, matched case-sensitively against project-relative paths and read afresh on
   * each getAnalysisTargets call.
   */
  private String[] inclusionPatterns;
  private String[] exclusionPatterns;

  public GlobalAnalysisTargetSelector(
      String[] inclusionPatterns, String[] exclusionPatterns) {
    super();
    this.inclusionPatterns = inclusionPatterns;
    this.exclusionPatterns = exclusionPatterns;
  }
  
  public String[] getInclusionPatterns() {
    return this.inclusionPatterns;
  }
  
  public void setInclusionPatterns(String[] patterns) {
    this.inclusionPatterns = patterns;
  }
  
  public String[] getExclusionPatterns() {
    return this.exclusionPatterns;
  }
  
  public void setExclusionPatterns(String[] patterns) {
    this.exclusionPatterns = patterns;
  }

  /**
   * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSelector#getAnalysisTargets()
   */
  public AnalysisTarget[] getAnalysisTargets(
      final AnalysisTargetType[] types) {
    final AnalysisTargetSet targetSet = new AnalysisTargetSet();
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IProject[] projects = root.getProjects();
    for (int i = 0; i < projects.length; i++) {
      try {
        projects[i].accept(
            new IResourceProxyVisitor() {
              public boolean visit(IResourceProxy proxy) throws CoreException {
                IResource r = proxy.requestResource();
                String path = r.getProjectRelativePath().toString();
                for (int j = 0; j < inclusionPatterns.length; j++) {
                  String include = inclusionPatterns[j];
                  if (SelectorUtils.matchPath(include, path, true)) {
                    for (int k = 0; k < exclusionPatterns.length; k++) {
                      String exclude = exclusionPatterns[k];
                      if (SelectorUtils.matchPath(exclude, path, true)) {
                        // Returning true skips only this resource; the visitor still descends into
                        // its children, which are tested on their own paths.
                        return true;
                      }
                    }
                    for (int k = 0; k < types.length; k++) {
                      types[k].addAnalysisTargets(targetSet, r);
                    }
                    return true;
                  }
                }
                return true;
              }
            },
            IResource.NONE);
      } catch (CoreException e) {
        // A failure in one project is logged, and the remaining projects are still visited.
        Logger.log(e);
      }
    }
    return targetSet.getTargets();
  }

}
