/*
 * An analyzer that also exposes the audit context it runs in.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

public interface SpellCheckAnalyzer
   extends Analyzer
{
  public AuditContext getAuditContext();
}
