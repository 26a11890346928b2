package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import java.util.Collections;
import java.util.List;

/**
 * The violations of an audit series counted by the primary author of their target, in name
 * order; violations without an author count under "&lt;unknown&gt;".
 */
public class ViolationsByAuthorCounter extends AbstractViolationsCounter
{
  public ViolationsByAuthorCounter(AuditSeries series)
  {
    super(series);
  }

  List getKeys(AuditSeries series, AuditViolationSet[] sets)
  {
    List authors = gatherKeys(sets);
    Collections.sort(authors, String.CASE_INSENSITIVE_ORDER);
    return authors;
  }

  Object getKey(AuditViolation violation)
  {
    AnalysisTarget target = violation.getAnalysisTarget();
    String[] authors = target == null ? null : target.getAuthors();
    return authors == null || authors.length == 0 ? "<unknown>" : authors[0];
  }

  String getLabel(Object key)
  {
    return (String) key;
  }

  public String[] getAuthors()
  {
    return (String[]) keys().toArray(new String[keys().size()]);
  }

  /**
   * One row per author with the number of violations in each result set.
   */
  public ViolationCount[] getCountsByAuthor()
  {
    return getTableCounts();
  }

  public int getMaximumViolationsForAuthor(int setIndex)
  {
    return getMaximum(setIndex);
  }

  public int getMaximumViolationsForAuthor()
  {
    return getMaximum();
  }
}
