/*
 * Creates one task marker per violation, in array order, through the violation itself; an empty
 * array creates none.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import org.eclipse.swt.widgets.Shell;

/**
 * Creates task markers for audit violations.
 */
public class Task
{
  public static void createTasks(Shell shell, AuditViolation[] violations)
  {
    for (int i = 0; i < violations.length; i++)
      violations[i].createTaskMarker();
  }
}
