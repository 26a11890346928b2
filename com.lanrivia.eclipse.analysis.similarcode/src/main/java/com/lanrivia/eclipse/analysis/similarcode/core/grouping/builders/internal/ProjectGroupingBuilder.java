/*
 * Collects resource infos into one ProjectItemBuilder per project of each file, then build merges
 * their results into a ProjectGrouping over unmodifiable maps. Unlike package grouping, every
 * added file is kept, since the project comes straight from the file rather than from parsed
 * source.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders.ProjectItemBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class ProjectGroupingBuilder implements GroupingBuilder {

  private Map /* IProject -> ProjectItemBuilder */ projects = new HashMap();

  public ProjectGroupingBuilder() {
    super();
  }
  
  public void add(SimilarCodeResourceInfo resourceInfo) {
    // The file's project keys the builder, so for example three files from one project all go to a
    // single ProjectItemBuilder.
    IProject project = resourceInfo.getFile().getProject();
    
    ProjectItemBuilder projectItemBuilder = (ProjectItemBuilder)projects.get(project);
    if (projectItemBuilder == null) {
      projectItemBuilder = new ProjectItemBuilder(project);
      projects.put(project, projectItemBuilder);
    }
    
    projectItemBuilder.add(resourceInfo);
  }
  
  public ProjectGrouping build(ResourceGrouping resourceGrouping) {
    Map projectsInfo = new HashMap();
    Map fragmentsInfo = new HashMap();
    Map fileToFragmentMap = new HashMap();
    for (Iterator iter = projects.entrySet().iterator(); iter.hasNext();) {
      Map.Entry item = (Map.Entry)iter.next();
      ProjectItemBuilder builder = (ProjectItemBuilder)item.getValue();
      // build() is called on each builder before any of its getters below are read.
      builder.build();
      projectsInfo.put(builder.getProject(), builder.getProjectInfo());
      // The per-project fragment and file maps are merged with putAll; if two projects supplied
      // the same key, the later one in HashMap iteration order, which is unspecified, would win.
      fragmentsInfo.putAll(builder.getFragmentsMappingInfo());
      fileToFragmentMap.putAll(builder.getFileToFragmentMap());
    }
    
    return new ProjectGrouping(resourceGrouping, 
                               Collections.unmodifiableMap(projectsInfo), 
                               Collections.unmodifiableMap(fragmentsInfo),
                               Collections.unmodifiableMap(fileToFragmentMap));
  }

}
