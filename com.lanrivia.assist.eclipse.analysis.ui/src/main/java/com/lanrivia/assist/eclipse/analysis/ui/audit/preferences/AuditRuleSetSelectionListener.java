/*
 * Callback contract for objects told when an audit rule set is selected.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

public interface AuditRuleSetSelectionListener
{
    void auditRuleSetSelected(AuditRuleSetSelectionEvent event);
}
