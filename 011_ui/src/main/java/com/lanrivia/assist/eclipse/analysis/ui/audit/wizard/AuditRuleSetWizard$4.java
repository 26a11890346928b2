package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class AuditRuleSetWizard$4 implements ICheckStateListener {
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$4(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage)
  {
    page = paramSelectProjectsWizardPage;
  }

  public void checkStateChanged(CheckStateChangedEvent event) {
    // Every element whose check state changes must be an AuditRule; any other element makes this
    // cast fail.
    AuditRule rule = (AuditRule)event.getElement();
    // The check box directly sets whether the rule is enabled.
    rule.setEnabled(event.getChecked());
  }
}
