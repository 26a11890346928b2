package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditRuleSetWizard$11 extends SelectionAdapter {
  final AuditRuleSetWizard.TabPageHolder holder;

  AuditRuleSetWizard$11(AuditRuleSetWizard.TabPageHolder paramTabPageHolder)
  {
    holder = paramTabPageHolder;
  }

  public void widgetSelected(SelectionEvent e) {
    // Any selection on this widget is treated as a change of tab page.
    holder.pageChanged();
  }
}
