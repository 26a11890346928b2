package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Sets the view's violation set inside a workspace operation.
 */
class AuditView$46 extends WorkspaceModifyOperation
{
  final AuditView view;
  private final AuditViolationSet set;
  private final boolean refresh;

  AuditView$46(AuditView view, AuditViolationSet set, boolean refresh)
  {
    this.view = view;
    this.set = set;
    this.refresh = refresh;
  }

  /**
   * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(IProgressMonitor)
   */
  protected void execute(IProgressMonitor monitor) throws CoreException
  {
    // Passing the monitor lets setViolationSet report progress, and its resource changes are
    // batched into one workspace operation.
    view.setViolationSet(set, refresh, monitor);
  }
}
