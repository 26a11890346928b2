package com.lanrivia.assist.eclipse.core.model.jdt;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A JDTListGatherer uses an ArrayList to gather up the
 * results...
 */
public class JDTListGatherer extends JDTGatherer {

  /**
   * A JDTListGatherer uses an ArrayList to gather up the
   * results...
   */
  public JDTListGatherer() {
    super();
  }

  /**
   * An ArrayList keeps insertion order and duplicates, and getResultList answers it without
   * copying.
   */
  protected Collection createCollection() {
    return new ArrayList();
  }
}
