package com.lanrivia.assist.eclipse.analysis.audit.event;

/**
 * The event's rule is null when it was built from a rule set alone.
 */
public interface AuditRuleSetListener
{
    public void ruleSetChanged(AuditRuleSetEvent event);    // audit rule set changed
}
