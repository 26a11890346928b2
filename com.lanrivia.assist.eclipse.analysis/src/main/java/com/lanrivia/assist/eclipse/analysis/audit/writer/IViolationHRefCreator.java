/*
 * Supplies the link target written around each violation's description in the HTML report.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

public interface IViolationHRefCreator {
  public String createHRefFor(AuditViolation violation);
}
