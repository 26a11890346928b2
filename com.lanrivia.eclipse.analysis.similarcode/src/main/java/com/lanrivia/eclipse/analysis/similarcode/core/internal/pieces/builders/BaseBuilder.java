/*
 * Keeps running match and sequence totals for the builders; each add call sums the resource's
 * counts into the protected fields.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

public abstract class BaseBuilder
{
  protected int matchCount;
  protected int sequenceCount;

  public void add(SimilarCodeResourceInfo resourceInfo)
  {
    matchCount += resourceInfo.getMatchCount();
    sequenceCount += resourceInfo.getSequenceCount();
  }
}
