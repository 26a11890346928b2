package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class AuditRuleSetWizard$6
  implements IDoubleClickListener
{
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$6(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void doubleClick(DoubleClickEvent event) {
    // A double-click has the same effect as the configure button.
    page.openSelectedRule();
  }
}
