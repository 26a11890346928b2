package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.pattern.wizard.DefaultStrategyWizard;

/**
 * This class defines the wizard for adding new audits to the audit rule pattern.
 */
public class AuditRuleWizard extends DefaultStrategyWizard {
  /**
   * Constructor for the AuditRuleWizard - sets the strategy handler to be what
   * creates audit rules.
   */
  public AuditRuleWizard() {
    // The first id names the pattern and the second the audit rule strategy within it; both are
    // fixed strings.
    super( findStrategy( "com.lanrivia.assist.eclipse.pattern.auditRulePattern", //$NON-NLS-1$
                         "com.lanrivia.assist.eclipse.pattern.auditRulePattern.auditRule" ) ); //$NON-NLS-1$
  }
}
