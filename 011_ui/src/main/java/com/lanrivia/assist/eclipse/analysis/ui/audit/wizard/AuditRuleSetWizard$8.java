package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditRuleSetWizard$8
  implements IRunnableWithProgress
{
  /**
   * One-slot array used as an out parameter, because run returns nothing; the caller reads slot 0
   * after the runnable has finished.
   */
  private final AnalysisResultSet[] results;
  private final AuditRuleSet ruleSet;
  private final Object[] projects;
  final AuditRuleSetWizard.SelectProjectsWizardPage page;

  AuditRuleSetWizard$8(AuditRuleSetWizard.SelectProjectsWizardPage paramSelectProjectsWizardPage, AnalysisResultSet[] paramArrayOfAnalysisResultSet, AuditRuleSet paramAuditRuleSet, Object[] paramArrayOfObject)
  {
    page = paramSelectProjectsWizardPage; results = paramArrayOfAnalysisResultSet; ruleSet = paramAuditRuleSet; projects = paramArrayOfObject;
  }

  public void run(IProgressMonitor monitor) {
    // Only slot 0 is written, so the array passed in must have at least one element.
    results[0] = page.runAudit(ruleSet, projects, true, monitor);
  }
}
