package com.lanrivia.assist.eclipse.core.model.jdt;

import java.util.Collection;
import java.util.HashSet;

/**
 * A JDTSetGatherer uses a HashSet to gather up the
 * results...
 */
public class JDTSetGatherer extends JDTGatherer {

  /**
   * A JDTSetGatherer uses a HashSet to gather up the
   * results...
   */
  public JDTSetGatherer() {
    super();
  }

  /**
   * A HashSet drops duplicates and keeps no order; getResultSet answers it without copying.
   */
  protected Collection createCollection() {
    return new HashSet();
  }
}
