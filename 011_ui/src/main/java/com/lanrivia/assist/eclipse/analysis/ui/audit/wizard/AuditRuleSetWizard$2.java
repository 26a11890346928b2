package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class AuditRuleSetWizard$2 implements ISelectionChangedListener {
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$2(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    // Auditing is offered only while the selection is not empty.
    page.auditButton.setEnabled(!event.getSelection().isEmpty());
  }
}
