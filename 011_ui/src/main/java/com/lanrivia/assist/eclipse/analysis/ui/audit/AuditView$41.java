package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

/**
 * Toggles the explanation pane.
 */
class AuditView$41 extends Action
{
  final AuditView view;

  AuditView$41(AuditView view)
  {
    this.view = view;
  }

  public void run()
  {
    // All toggle state lives in the view; this action keeps none.
    view.toggleExplanation();
  }
}
