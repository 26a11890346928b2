package com.lanrivia.eclipse.analysis.utilities.ui.help;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Attaches context help to controls and actions through the workbench help system.
 */
public class HelpUtilities
{
  private HelpUtilities()
  {
  }

  /**
   * Shows the help context of the given id when help is asked for on the control.
   */
  public static void setHelp(Control control, String contextId)
  {
    PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
  }

  /**
   * Shows the help context of the given id when help is asked for on the action.
   */
  public static void setHelp(IAction action, String contextId)
  {
    PlatformUI.getWorkbench().getHelpSystem().setHelp(action, contextId);
  }
}
