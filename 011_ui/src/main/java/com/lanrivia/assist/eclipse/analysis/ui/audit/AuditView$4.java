package com.lanrivia.assist.eclipse.analysis.ui.audit;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;

/**
 * Sorts projects by name.
 */
class AuditView$4 implements Comparator
{
  /**
   * Orders projects for the history drop-down, but holds no state from the action it is created
   * with.
   */
  final AuditView.HistoryDropDownAction dropDownAction;

  AuditView$4(AuditView.HistoryDropDownAction dropDownAction)
  {
    this.dropDownAction = dropDownAction;
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    final IProject p1 = (IProject)o1;
    final IProject p2 = (IProject)o2;
    // The default-locale Collator sorts names by local alphabet rules, not raw character codes.
    final Collator collator = Collator.getInstance();
    return collator.compare(p1.getName(), p2.getName());
  }
}
