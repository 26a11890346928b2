package com.lanrivia.eclipse.analysis.utilities.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * A status that a dialog updates as its input changes; it starts as OK.
 */
public class StatusInfo implements IStatus
{
  private static final String PLUGIN_ID = "com.lanrivia.eclipse.analysis.utilities.ui"; //$NON-NLS-1$

  private int severity = OK;
  private String message = ""; //$NON-NLS-1$

  /**
   * Makes this an error status with the message.
   */
  public void setError(String message)
  {
    this.message = message;
    this.severity = ERROR;
  }

  public IStatus[] getChildren()
  {
    return new IStatus[0];
  }

  public int getCode()
  {
    return severity;
  }

  public Throwable getException()
  {
    return null;
  }

  public String getMessage()
  {
    return message;
  }

  public String getPlugin()
  {
    return PLUGIN_ID;
  }

  public int getSeverity()
  {
    return severity;
  }

  public boolean isMultiStatus()
  {
    return false;
  }

  public boolean isOK()
  {
    return severity == OK;
  }

  public boolean matches(int severityMask)
  {
    return (severity & severityMask) != 0;
  }
}
