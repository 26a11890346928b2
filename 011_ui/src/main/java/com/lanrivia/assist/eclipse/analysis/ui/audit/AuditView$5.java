package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;

class AuditView$5 implements IListAdapter
{
  final AuditView.HistoryListAction.HistoryListDialog dialog;

  AuditView$5(AuditView.HistoryListAction.HistoryListDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * The list has no custom buttons that need handling, so presses are ignored.
   */
  public void customButtonPressed(DialogField field, int index)
  {
  }

  public void selectionChanged(DialogField field)
  {
    // Every list selection change is forwarded to the dialog.
    dialog.doSelectionChanged();
  }
}
