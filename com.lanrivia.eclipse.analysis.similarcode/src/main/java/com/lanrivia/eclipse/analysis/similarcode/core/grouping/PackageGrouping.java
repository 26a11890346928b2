/*
 * Answers package-level lookups over a similar-code result: by package name, by resource info, or
 * by IFile. An IFile is first resolved through the shared ResourceGrouping to its resource info,
 * then to its PackageInfo. All state is the two maps and the grouping given to the constructor,
 * and only the package array is computed, once, on first request.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;

import java.util.Map;

import org.eclipse.core.resources.IFile;

public class PackageGrouping {
  private final Map /* String -> PackageInfo */ packagesToPackageInfos;
  private final Map /* SCResourceInfo -> PackageInfo */ fileToPackageMap;
  private PackageInfo[] packagesWithMatches;
  private final ResourceGrouping resourceGrouping;
  
  public PackageGrouping(ResourceGrouping resourceGrouping, Map packagesToPackageInfos, Map fileToPackageMap) {
    this.resourceGrouping = resourceGrouping;
    this.packagesToPackageInfos = packagesToPackageInfos;
    this.fileToPackageMap = fileToPackageMap;
  }
  
  public Map getPackagesToPackageInfoMapping() {
    return this.packagesToPackageInfos;
  }
  
  /**
   * Returns every PackageInfo held in the name map, not a filtered subset; the array is built on
   * the first call and the same instance is returned afterwards.
   */
  public PackageInfo[] getPackagesWithMatches() {
    if (packagesWithMatches == null) {
      packagesWithMatches = 
        (PackageInfo[])packagesToPackageInfos.values().toArray(new PackageInfo[packagesToPackageInfos.values().size()]);
    }    
    return packagesWithMatches;
  }
  
  public PackageInfo getPackage(SimilarCodeResourceInfo file) {
    return (PackageInfo)fileToPackageMap.get(file);
  }
  
  public PackageInfo getPackage(IFile file) {
    return getPackage(resourceGrouping.getInfo(file));
  }
  
  public PackageInfo getPackage(String name) {
    return (PackageInfo)packagesToPackageInfos.get(name);
  }
  
  public SimilarCodeResourceInfo[] getFilesWithMatches(PackageInfo packageInfo) {
    return packageInfo.getFilesWithMatches();
  }
}
