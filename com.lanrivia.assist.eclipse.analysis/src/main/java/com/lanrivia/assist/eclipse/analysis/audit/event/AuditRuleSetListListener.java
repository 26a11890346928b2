package com.lanrivia.assist.eclipse.analysis.audit.event;

/**
 * AuditRuleSetListListener defines the interface for listeners that
 * need to know when the list of set of audit rules is changed.
 */
public interface AuditRuleSetListListener
{
    /**
     * Every method receives an AuditRuleSetListEvent whose non-null getters depend on which
     * constructor built it.
     */
    public void auditRuleSetsAdded(AuditRuleSetListEvent event);    //audit rule sets were added
    public void auditRuleSetsRemoved(AuditRuleSetListEvent event);  //audit rule sets were removed
    public void defaultAuditRuleSetChanged(AuditRuleSetListEvent event);    //audit rule set changed (and which one)
    public void dynamicAuditRuleSetChanged(AuditRuleSetListEvent event);    //audit rule set changed (and which one)
    public void auditRuleSetsChanged(AuditRuleSetListEvent event);  //audit rule set list changed
}
