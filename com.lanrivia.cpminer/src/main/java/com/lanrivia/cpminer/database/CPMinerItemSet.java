/*
 * A CloSpan item set that also holds identifier tables and accumulates warnings.
 */
package com.lanrivia.cpminer.database;

import com.lanrivia.clospan.database.ItemSet;

public interface CPMinerItemSet extends ItemSet {

  String[][] getIdentifiers();

  boolean hasWarnings();

  Warning[] getWarnings();

  void addWarning(Warning warning);

}
