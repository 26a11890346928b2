/*
 * Adds thresholds and switches for the pruning and bug-detection stages to CloSpan's parameters.
 */
package com.lanrivia.cpminer.core;

import com.lanrivia.clospan.core.CloSpanParameters;

public interface CPMinerParameters extends CloSpanParameters {

  int getMaxTotalGap();

  double getConflictRatio();

  int getMinSize();

  double getUnchangedRatio();

  double getAlgorithmQuality();

  boolean isWarningsNotRenamed();

}
