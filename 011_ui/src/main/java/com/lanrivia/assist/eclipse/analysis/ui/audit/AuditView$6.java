package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

import org.eclipse.jface.viewers.LabelProvider;

class AuditView$6 extends LabelProvider
{
  final AuditView.HistoryListAction.HistoryListDialog dialog;

  AuditView$6(AuditView.HistoryListAction.HistoryListDialog dialog)
  {
    this.dialog = dialog;
  }

  public String getText(Object element)
  {
    // Every list element must be an AuditViolationSet, or this cast throws.
    return ((AuditViolationSet)element).getName();
  }
}
