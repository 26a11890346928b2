package com.lanrivia.assist.eclipse.core.ant.task;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * A simple Ant Task that logs its class name when executed.
 * 
 */
public class SimpleTestTask extends Task {

  /**
   * Constructs a new SimpleTestTask
   */
  public SimpleTestTask() {
    super();
  }

  /* (non-Javadoc)
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException {
    // Logs the runtime class name, so a subclass that does not override execute reports its own
    // name.
    log("running "+getClass().getName());
  }
  
}
