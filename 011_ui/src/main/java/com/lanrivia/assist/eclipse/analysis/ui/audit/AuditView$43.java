package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Creates task markers for all violations in the selected result groups.
 */
class AuditView$43 extends WorkspaceModifyOperation
{
  final AuditView view;

  AuditView$43(AuditView view)
  {
    this.view = view;
  }

  /**
   * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(IProgressMonitor)
   */
  protected void execute(IProgressMonitor monitor) throws CoreException
  {
    // The cast assumes the tree always uses this content provider, whose grouping decides how deep
    // violations sit.
    final AuditView.AuditViolationContentProvider cp = (AuditView.AuditViolationContentProvider)view.treeViewer.getContentProvider();
    final AuditResultGroup[] groups = view.getSelectedResultGroups();
    // As a workspace operation, all markers created here are batched into one resource change.
    for (int k = 0; k < groups.length; k++)
    {
      // Children are fetched for every group, though a single-violation selection ignores them.
      final Object[] values = cp.getChildren(groups[k]);
      // Groups whose element matches none of the branches below are skipped without a marker.
      final Object selected = groups[k].getElement();
      // Rule and project groups hold violations as direct children; type and severity groups hold
      // them one level deeper.
      if (selected instanceof AuditRule)
      {
        // Selection is a single rule group
        for (int i = 0; i < values.length; i++)
        {
          // Every child here must be a violation, or the cast throws and stops the operation.
          AuditViolation viol = (AuditViolation)values[i];
          viol.createTaskMarker();                        
        }
      }
      else if (selected instanceof AnalysisItemGroup)
      {
        // Selection is a type group
        for (int i = 0; i < values.length; i++)
        {
          // For type groups, violations are the grandchildren of the selected group.
          final Object[] violations = cp.getChildren(values[i]);
          for (int j = 0; j < violations.length; j++)
          {
            AuditViolation viol = (AuditViolation)violations[j];
            viol.createTaskMarker();                        
          }          
        }
      }
      else if (selected instanceof IResource)
      {
        // Selection is a project group
        for (int i = 0; i < values.length; i++)
        {
          AuditViolation viol = (AuditViolation)values[i];
          viol.createTaskMarker();                        
        }
      }
      else if (selected instanceof AuditViolation)
      {
        // Selection is a single violation
        ((AuditViolation)selected).createTaskMarker();
      }
      else if (selected instanceof Integer)
      {
        // Selection is a severity group
        for (int i = 0; i < values.length; i++)
        {
          // For severity groups, violations are also the grandchildren of the selected group.
          final Object[] violations = cp.getChildren(values[i]);
          for (int j = 0; j < violations.length; j++)
          {
            AuditViolation viol = (AuditViolation)violations[j];
            viol.createTaskMarker();                        
          }          
        }
      }
    }
  }
}
