/*
 * Delegating wrapper that only accepts CPMinerSequence instances, which keeps the cast in
 * CPMiner.findSimilarSegments valid.
 */
package com.lanrivia.cpminer.database;

import com.lanrivia.clospan.database.SequenceDatabase;

public class CPMinerSequenceDatabase {

  private SequenceDatabase baseDatabase;

  public CPMinerSequenceDatabase(SequenceDatabase baseDatabase) {
    this.baseDatabase = baseDatabase;
  }

  public void addSequence(CPMinerSequence sequence) {
    baseDatabase.addSequence(sequence);
  }

}
