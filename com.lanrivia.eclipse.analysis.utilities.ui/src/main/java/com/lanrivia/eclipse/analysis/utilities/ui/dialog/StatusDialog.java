package com.lanrivia.eclipse.analysis.utilities.ui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with a status line whose OK button is disabled while the status is an error.
 */
public class StatusDialog extends org.eclipse.jface.dialogs.StatusDialog
{
  public StatusDialog(Shell parent)
  {
    super(parent);
  }
}
