/*
 * Groups one project's resources by package fragment and produces a ProjectInfo plus lookup maps.
 * add sends each resource to a per-fragment PackageFragmentInfoBuilder and also sums the project
 * totals. build then turns every fragment builder into a PackageFragmentInfo, so the three getters
 * return null until build has run.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageFragmentInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.ProjectInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;

public class ProjectItemBuilder extends BaseBuilder
{
  private IProject project;
  /**
   * Maps each IPackageFragment to its builder; an entry is made on the first resource from that
   * fragment.
   */
  private Map packages = new HashMap();
  private Map fragmentsMappingInfo;
  private Map fileToFragmentMap;
  private ProjectInfo projectInfo;

  public ProjectItemBuilder(IProject project)
  {
    this.project = project;
  }
  public IProject getProject()
  {
    return project;
  }
  public void add(SimilarCodeResourceInfo resourceInfo)
  {
    IJavaElement parent = resourceInfo.getJavaModel().getParent();
    // The resource's Java element must sit directly in a package fragment; any other parent fails
    // this cast with ClassCastException.
    IPackageFragment fragment = (IPackageFragment) parent;
    PackageFragmentInfoBuilder fragmentBuilder =
      (PackageFragmentInfoBuilder) packages.get(fragment);
    if (fragmentBuilder == null)
    {
      fragmentBuilder = new PackageFragmentInfoBuilder(fragment);
      packages.put(fragment, fragmentBuilder);
    }
    fragmentBuilder.add(resourceInfo);
    // Both sums get the same counts, so the project total is the sum of the fragment totals: files
    // with 3 and 2 matches in A and 4 in B give 5, 4 and 9.
    super.add(resourceInfo);
  }
  public void build()
  {
    Map fragmentsInfo = new HashMap();
    fileToFragmentMap = new HashMap();
    for (Iterator iter = packages.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry item = (Map.Entry) iter.next();
      IPackageFragment fragment = (IPackageFragment) item.getKey();
      PackageFragmentInfoBuilder builder = (PackageFragmentInfoBuilder) item.getValue();
      PackageFragmentInfo info = builder.build();
      fragmentsInfo.put(fragment, info);
      for (int i = 0; i < info.getFilesWithMatches().length; i++)
      {
        SimilarCodeResourceInfo file = info.getFilesWithMatches()[i];
        fileToFragmentMap.put(file, fragment);
      }
    }
    IPackageFragment[] infos = (IPackageFragment[]) fragmentsInfo.keySet().toArray(new IPackageFragment[fragmentsInfo.keySet().size()]);
    projectInfo = new ProjectInfo(infos, matchCount, sequenceCount);
    fragmentsMappingInfo = Collections.unmodifiableMap(fragmentsInfo);
  }

  public ProjectInfo getProjectInfo()
  {
    return projectInfo;
  }
  public Map getFragmentsMappingInfo()
  {
    return fragmentsMappingInfo;
  }
  public Map getFileToFragmentMap()
  {
    return fileToFragmentMap;
  }
}
