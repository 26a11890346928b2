/*
 * Accumulates files and counts for a package name and builds a PackageInfo; add accepts any
 * resource without checking which package it belongs to.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;

import java.util.Collection;
import java.util.HashSet;

public class PackageInfoBuilder extends BaseBuilder
{
  private String packageName;
  private Collection matches = new HashSet();

  public PackageInfoBuilder(String packageName)
  {
    this.packageName = packageName;
  }
  public String getPackage()
  {
    return packageName;
  }
  public void add(SimilarCodeResourceInfo resourceInfo)
  {
    matches.add(resourceInfo);
    super.add(resourceInfo);
  }
  public PackageInfo build()
  {
    // Each build makes a new array from the current set, so later add calls do not change a
    // PackageInfo already built.
    SimilarCodeResourceInfo[] files = (SimilarCodeResourceInfo[]) matches.toArray(new SimilarCodeResourceInfo[matches.size()]);
    return new PackageInfo(packageName, files, matchCount, sequenceCount);
  }
}
