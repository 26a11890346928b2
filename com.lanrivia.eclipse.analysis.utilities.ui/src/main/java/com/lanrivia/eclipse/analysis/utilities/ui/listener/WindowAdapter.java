package com.lanrivia.eclipse.analysis.utilities.ui.listener;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * A <code>WindowListener</code> whose methods do nothing, for subclasses that want only some of the events.
 */
public class WindowAdapter implements WindowListener
{
  public void windowOpened(IWorkbenchWindow window)
  {
  }

  public void windowActivated(IWorkbenchWindow window)
  {
  }

  public void windowDeactivated(IWorkbenchWindow window)
  {
  }

  public void windowClosing(IWorkbenchWindow window, boolean isLastWindow)
  {
  }
}
