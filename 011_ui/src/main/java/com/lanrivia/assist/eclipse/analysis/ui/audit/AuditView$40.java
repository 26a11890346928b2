package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

/**
 * Opens the violation filter dialog.
 */
class AuditView$40 extends Action
{
  final AuditView view;

  AuditView$40(AuditView view, String text)
  {
    super(text);
    this.view = view;
  }

  public void run()
  {
    // The dialog edits the view's filter in place and calls back to the view when OK is pressed.
    AuditViewFilterDialog dialog = new AuditViewFilterDialog(view.getViewSite().getShell(), view, view.violationFilter);
    dialog.open();
  }
}
