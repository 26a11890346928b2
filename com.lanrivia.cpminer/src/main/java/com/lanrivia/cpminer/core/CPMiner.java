/*
 * Finds groups of similar code segments in three stages on top of CloSpan: CloSpan groups similar
 * segments, AdvancePruneFalsePositives filters those groups using the whole parameter set, and
 * DetectBugs scans the survivors using the unchanged ratio and not-renamed flag. One parameters
 * object configures CloSpan and the later stages. Cancellation is checked before work starts and
 * after each stage, returning an empty array. Surviving groups become rows of a two-dimensional
 * result.
 */
package com.lanrivia.cpminer.core;

import com.lanrivia.clospan.core.CloSpan;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.SubCloSpanProgressMonitor;
import com.lanrivia.cpminer.algorithm.AdvancePruneFalsePositives;
import com.lanrivia.cpminer.algorithm.DetectBugs;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;

public class CPMiner {

  private CloSpan cloSpan;
  private CPMinerParameters parameters;

  public CPMiner(CPMinerParameters parameters) {
    this.parameters = parameters;
    cloSpan = new CloSpan(parameters);
  }

  /**
   * A new wrapper is built on each call, but all of them add into the same CloSpan database that
   * findSimilarSegments later searches.
   */
  public CPMinerSequenceDatabase getSequenceDatabase() {
    return new CPMinerSequenceDatabase(cloSpan.getSequenceDatabase());
  }

  public CPMinerSequence[][] findSimilarSegments(CloSpanProgressMonitor monitor) {
    // Cancelling this early returns without calling beginTask or done.
    if (monitor.isCanceled()) {
      return new CPMinerSequence[0][];
    }
    // The seven units are split 2, 4 and 1 across the three stage sub-monitors.
    monitor.beginTask("Searching...", 7);
    monitor.setTaskName("Looking for similar statements...");
    SequenceGroup[] cloSpanGroups = cloSpan.findSimilarSegments(new SubCloSpanProgressMonitor(monitor, 2));
    if (monitor.isCanceled()) {
      monitor.done();
      return new CPMinerSequence[0][];
    }
    monitor.setTaskName("Composing similar statements into matches...");
    SequenceGroup[] pruneSequences = AdvancePruneFalsePositives.pruneFalsePositivies(cloSpanGroups, parameters, new SubCloSpanProgressMonitor(monitor, 4));
    if (monitor.isCanceled()) {
      monitor.done();
      return new CPMinerSequence[0][];
    }
    DetectBugs.detectBugs(pruneSequences, parameters.getUnchangedRatio(), parameters.isWarningsNotRenamed(), new SubCloSpanProgressMonitor(monitor, 1));
    if (monitor.isCanceled()) {
      monitor.done();
      return new CPMinerSequence[0][];
    }
    final int length = pruneSequences.length;
    CPMinerSequence[][] minerSequences = new CPMinerSequence[length][];
    for (int i = 0; i < length; i++) {
      ResultSequence[] sequences = pruneSequences[i].getSequences();
      final int sequencesArrayLength = sequences.length;
      minerSequences[i] = new CPMinerSequence[sequencesArrayLength];
      for (int j = 0; j < sequencesArrayLength; j++) {
        // This cast requires every stored sequence to be a CPMinerSequence; other types throw
        // ClassCastException.
        minerSequences[i][j] = (CPMinerSequence)sequences[j].getSequence();
      }
    }
    monitor.done();
    return minerSequences;
  }

}
