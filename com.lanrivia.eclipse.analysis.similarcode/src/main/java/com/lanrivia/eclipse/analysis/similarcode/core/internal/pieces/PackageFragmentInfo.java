/*
 * Holds the result for one package fragment: the files that had matches and their summed match and
 * sequence counts. PackageFragmentInfoBuilder.build creates it from a set, so each file appears
 * once, in no fixed order.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

public class PackageFragmentInfo implements SimilarCodeCounts
{
  private SimilarCodeResourceInfo[] filesWithMatches;
  private int matchCount;
  private int sequenceCount;

  public PackageFragmentInfo(SimilarCodeResourceInfo[] filesWithMatches,
                             int matchCount,
                             int sequenceCount)
  {
    this.filesWithMatches = filesWithMatches;
    this.matchCount = matchCount;
    this.sequenceCount = sequenceCount;
  }

  public SimilarCodeResourceInfo[] getFilesWithMatches()
  {
    // Returns the stored array itself, not a copy.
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
}
