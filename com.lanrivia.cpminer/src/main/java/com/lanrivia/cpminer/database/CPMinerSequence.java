/*
 * Base for sequences the miner stores; getItemSets is final and returns the CPMinerItemSet array,
 * so CloSpan and this code see the same elements, while subclasses define depth, token count,
 * comparison, merging and getUnicalityCode.
 */
package com.lanrivia.cpminer.database;

import com.lanrivia.clospan.database.ItemSet;
import com.lanrivia.clospan.database.Sequence;

import java.io.Serializable;

public abstract class CPMinerSequence implements Sequence, Serializable {
  public abstract int getDepth();

  public abstract int getCountOfTokensInSequence();

  public abstract CPMinerItemSet[] getCPMinerItemSets();

  public final ItemSet[] getItemSets() {
    return getCPMinerItemSets();
  }

  public abstract int compare(CPMinerSequence sequence);

  public abstract CPMinerSequence mergeWith(CPMinerSequence newSequence) throws IllegalArgumentException;

  public abstract int getUnicalityCode();
}
