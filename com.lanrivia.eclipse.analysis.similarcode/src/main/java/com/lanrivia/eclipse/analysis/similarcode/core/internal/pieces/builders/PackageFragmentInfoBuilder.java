/*
 * Collects the files of one package fragment and, through BaseBuilder, their summed counts, then
 * turns them into a PackageFragmentInfo on build.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageFragmentInfo;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jdt.core.IPackageFragment;

public class PackageFragmentInfoBuilder extends BaseBuilder
{
  private IPackageFragment fragment;
  /**
   * A file equal to one already held is stored once, but add still sums its counts each time, so a
   * repeated file is counted twice in the totals.
   */
  private Collection filesWithMatches = new HashSet();

  public PackageFragmentInfoBuilder(IPackageFragment fragment)
  {
    this.fragment = fragment;
  }

  public IPackageFragment getFragment()
  {
    return fragment;
  }

  public void add(SimilarCodeResourceInfo resourceInfo)
  {
    filesWithMatches.add(resourceInfo);
    super.add(resourceInfo);
  }

  public PackageFragmentInfo build()
  {
    SimilarCodeResourceInfo[] files = (SimilarCodeResourceInfo[]) filesWithMatches.toArray(new SimilarCodeResourceInfo[filesWithMatches.size()]);
    return new PackageFragmentInfo(files, matchCount, sequenceCount);
  }
}
