package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditRuleSetWizard$3 extends SelectionAdapter {
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$3(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void widgetSelected(SelectionEvent event) {
    // Pressing the audit button starts the audit for the current page.
    page.performAudit();
  }
}
