/*
 * Holds the project-level result: the package fragments that held at least one added file, and the
 * match and sequence counts summed over every file added to the project builder.
 * ProjectItemBuilder.build fills the array from its map keys, so the order is unspecified.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;

import org.eclipse.jdt.core.IPackageFragment;

public class ProjectInfo implements SimilarCodeCounts
{
  private IPackageFragment[] fragmentsWithMatches;
  private int matchCount;
  private int sequenceCount;

  public ProjectInfo(IPackageFragment[] fragmentsWithMatches,
                     int matchCount,
                     int sequenceCount)
  {
    this.fragmentsWithMatches = fragmentsWithMatches;
    this.matchCount = matchCount;
    this.sequenceCount = sequenceCount;
  }

  public IPackageFragment[] getFragmentsWithMatches()
  {
    return fragmentsWithMatches;
  }

  public int getMatchCount()
  {
    return matchCount;
  }

  public int getSequenceCount()
  {
    return sequenceCount;
  }
}
