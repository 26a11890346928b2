package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class AuditView$8 implements IDoubleClickListener
{
  final AuditView.HistoryListAction.HistoryListDialog dialog;

  AuditView$8(AuditView.HistoryListAction.HistoryListDialog dialog)
  {
    this.dialog = dialog;
  }

  public void doubleClick(DoubleClickEvent event)
  {
    // A double-click confirms only while the history status is OK, matching what the OK button
    // allows.
    if (dialog.historyStatus.isOK())
      dialog.okPressed();
  }
}
