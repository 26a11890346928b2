package com.lanrivia.assist.eclipse.workingset;

import java.util.EventObject;

/**
 * An event that indicates the IWorkingSet selection has changed.
 */
public class WorkingSetSelectionEvent extends EventObject {

  /**
   * Creates a new WorkingSetSelectionEvent.
   */
  public WorkingSetSelectionEvent(Object source) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
  }
}
