package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;

import java.text.Collator;
import java.util.Comparator;

class AuditView$7 implements Comparator
{
  final AuditView.HistoryListAction.HistoryListDialog dialog;

  AuditView$7(AuditView.HistoryListAction.HistoryListDialog dialog)
  {
    this.dialog = dialog;
  }

  public int compare(Object o1, Object o2)
  {
    AnalysisResultSet set1 = (AnalysisResultSet)o1;
    AnalysisResultSet set2 = (AnalysisResultSet)o2;
    // Result sets are ordered by name, using the default locale's Collator rules.
    return Collator.getInstance().compare(set1.getName(), set2.getName());
  }
}
