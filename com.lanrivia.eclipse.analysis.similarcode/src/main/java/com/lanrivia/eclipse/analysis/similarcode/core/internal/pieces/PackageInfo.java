/*
 * Carries the distinct files with matches and their summed match and sequence counts, plus the
 * package name they were grouped under. PackageInfoBuilder.build creates it, passing the name
 * given to the builder's constructor.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

public class PackageInfo implements SimilarCodeCounts
{
  private String name;
  private SimilarCodeResourceInfo[] filesWithMatches;
  private int matchCount;
  private int sequenceCount;

  public PackageInfo(String name,
                     SimilarCodeResourceInfo[] filesWithMatches,
                     int matchCount,
                     int sequenceCount)
  {
    this.name = name;
    this.filesWithMatches = filesWithMatches;
    this.matchCount = matchCount;
    this.sequenceCount = sequenceCount;
  }

  public SimilarCodeResourceInfo[] getFilesWithMatches()
  {
    // Returns the array passed in, not a copy.
    return filesWithMatches;
  }

  public int getMatchCount()
  {
    return matchCount;
  }

  public int getSequenceCount()
  {
    return sequenceCount;
  }

  public String getName()
  {
    return name;
  }
}
