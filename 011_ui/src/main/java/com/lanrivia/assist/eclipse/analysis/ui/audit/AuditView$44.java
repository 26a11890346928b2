package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

/**
 * Without a run override, triggering this action only runs Action's default behavior, which does
 * nothing.
 */
class AuditView$44 extends Action
{
  final AuditView view;

  AuditView$44(AuditView view)
  {
    this.view = view;
  }
}
