package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditRuleSetWizard$10 extends SelectionAdapter {
  final AuditRuleSetWizard.AnalysisChoicesWizardPage page;

  AuditRuleSetWizard$10(AuditRuleSetWizard.AnalysisChoicesWizardPage paramAnalysisChoicesWizardPage)
  {
    page = paramAnalysisChoicesWizardPage;
  }

  public void widgetSelected(SelectionEvent e) {
    // The rule set is updated before the message, so the message is built after the change.
    page.wizard.updateAuditRuleSet();
    page.wizard.updateMessage(page);
  }
}
