/*
 * Answers project-level and package-fragment-level lookups over a similar-code result, using maps
 * from projects to ProjectInfo, from fragments to PackageFragmentInfo, and from resource infos to
 * fragments. An IFile is first resolved to its resource info through the shared ResourceGrouping
 * and then to its fragment. From a fragment, the project comes straight from its resource, not
 * from the maps. Lookups of keys absent from the maps return null rather than throwing.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageFragmentInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.ProjectInfo;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;

public class ProjectGrouping {
  private final Map /* IPackageFragment -> PackageFragmentInfo */ packagesToPackageInfos;
  private final Map /* IProject -> ProjectInfo */ projectsToProjectInfos;
  private final Map /* SCResourceInfo -> IPackageFragment */ fileToFragmentMap;
  private IProject[] projectsWithMatches;
  private final ResourceGrouping resourceGrouping;
  
  public ProjectGrouping(ResourceGrouping resourceGrouping, 
                         Map projectsToProjectInfos,
                         Map packagesToPackageInfos,
                         Map fileToFragmentMap) {
    this.resourceGrouping = resourceGrouping;
    this.projectsToProjectInfos = projectsToProjectInfos;
    this.packagesToPackageInfos = packagesToPackageInfos;
    this.fileToFragmentMap = fileToFragmentMap;
  }
  
  public Map getPackagesToPackageInfoMapping() {
    return this.packagesToPackageInfos;
  }
  
  public Map getProjectsToProjectInfoMapping() {
    return this.projectsToProjectInfos;
  }
  
  /**
   * Lists the keys of the project map; the array is built on the first call and the same instance
   * is returned afterwards, so later changes to that map would not show in it.
   */
  public IProject[] getProjectsWithMatches() {
    if (projectsWithMatches == null) {
      projectsWithMatches = 
        (IProject[])projectsToProjectInfos.keySet().toArray(new IProject[projectsToProjectInfos.keySet().size()]);
    }    
    return projectsWithMatches;
  }
  
  public IPackageFragment getPackageFragment(SimilarCodeResourceInfo file) {
    return (IPackageFragment)fileToFragmentMap.get(file);
  }
  
  public IPackageFragment getPackageFragment(IFile file) {
    return getPackageFragment(resourceGrouping.getInfo(file));
  }
  
  /**
   * Reads the project from the fragment's underlying resource, so it works for any fragment, even
   * one absent from this grouping's maps; a fragment whose getResource() returns null makes this
   * throw NullPointerException.
   */
  public IProject getProject(IPackageFragment fragment) {
    return fragment.getResource().getProject();
  }  
  
  public PackageFragmentInfo getPackageInfo(IPackageFragment fragment) {
    return (PackageFragmentInfo)packagesToPackageInfos.get(fragment);
  }
  
  public ProjectInfo getProjectInfo(IProject project) {
    return (ProjectInfo)projectsToProjectInfos.get(project);
  }

  /**
   * Returns null, not an empty array, when the project has no ProjectInfo here.
   */
  public IPackageFragment[] getPackagesWithMatches(IProject project) {
    ProjectInfo info = (ProjectInfo)projectsToProjectInfos.get(project);
    if (info == null) {
      return null;
    }
    return info.getFragmentsWithMatches();
  }

  public SimilarCodeResourceInfo[] getFilesWithMatches(IPackageFragment fragment) {
    PackageFragmentInfo info = (PackageFragmentInfo)packagesToPackageInfos.get(fragment);
    if (info == null) {
      return null;
    }
    
    return info.getFilesWithMatches();
  }

  /**
   * Both getCounts overloads return the stored info object itself, which serves as the counts; an
   * unknown key gives null.
   */
  public SimilarCodeCounts getCounts(IProject item) {
    return (ProjectInfo)projectsToProjectInfos.get(item);
  }

  public SimilarCodeCounts getCounts(IPackageFragment item) {
    return (PackageFragmentInfo)packagesToPackageInfos.get(item);
  }
}
