package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

/**
 * Provides a selection filter for audit results.
 */
public interface AuditResultFilter {
  /**
   * Determines if the specified audit result is selected by this filter.
   * @param violation audit result to be tested
   * @return <code>true</code> if the audit result is selected and
   *         <code>false</code> if it is not selected
   */
  public boolean select(AuditViolation violation);

  /**
   * Determines if the specified audit result group is selected by this filter.
   * @param group audit result group to be tested
   * @return <code>true</code> if the audit result group is selected and
   *         <code>false</code> if it is not selected
   */
  public boolean select(AuditResultGroup group);
}
