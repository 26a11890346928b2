package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class AuditRuleSetWizard$5 implements ISelectionChangedListener {
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$5(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    // Configuring a rule is offered only while the selection is not empty.
    page.configureRuleButton.setEnabled(!event.getSelection().isEmpty());
  }
}
