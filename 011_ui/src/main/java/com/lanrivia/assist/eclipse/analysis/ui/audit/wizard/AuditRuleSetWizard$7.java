package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditRuleSetWizard$7 extends SelectionAdapter {
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$7(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void widgetSelected(SelectionEvent event) {
    // The configure button and a double-click both open the selected rule.
    page.openSelectedRule();
  }
}
