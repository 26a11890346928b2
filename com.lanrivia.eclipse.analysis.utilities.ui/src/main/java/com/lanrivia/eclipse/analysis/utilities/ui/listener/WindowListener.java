package com.lanrivia.eclipse.analysis.utilities.ui.listener;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Told when a workbench window opens, is activated or deactivated, and is about to close.
 */
public interface WindowListener
{
  public void windowOpened(IWorkbenchWindow window);

  public void windowActivated(IWorkbenchWindow window);

  public void windowDeactivated(IWorkbenchWindow window);

  /**
   * @param isLastWindow whether no other window stays open
   */
  public void windowClosing(IWorkbenchWindow window, boolean isLastWindow);
}
