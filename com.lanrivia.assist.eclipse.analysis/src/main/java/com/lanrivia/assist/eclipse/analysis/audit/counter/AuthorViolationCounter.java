package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

/**
 * The violation counts of an audit series by author, one row per author with the number of
 * violations in each result set.
 */
public class AuthorViolationCounter extends ViolationsByAuthorCounter
{
  public AuthorViolationCounter(AuditSeries series)
  {
    super(series);
  }

  public ViolationCount[] getViolationCounts()
  {
    return getCountsByAuthor();
  }
}
