/*
 * Event about the list of audit rule sets, carrying either an old and a new rule set or an array
 * of rule sets, depending on the constructor used.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;

import java.util.EventObject;

public class AuditRuleSetListEvent extends EventObject
{
    private AuditRuleSet _oldAuditRuleSet;
    private AuditRuleSet _newAuditRuleSet;
    private AuditRuleSet[] _auditRuleSets;

    /**
     * Fields not given to a constructor stay null, so their getters return null; this source-only
     * form carries no rule sets at all.
     */
    public AuditRuleSetListEvent(Object source)
    {
        super(source);
    }

    public AuditRuleSetListEvent(Object source, AuditRuleSet oldAuditRuleSet, AuditRuleSet newAuditRuleSet)
    {
        super(source);
        _oldAuditRuleSet = oldAuditRuleSet;
        _newAuditRuleSet = newAuditRuleSet;
    }

    public AuditRuleSetListEvent(Object source, AuditRuleSet[] auditRuleSets)
    {
        super(source);
        _auditRuleSets = auditRuleSets;
    }

    public AuditRuleSet getOldAuditRuleSet()
    {
        return _oldAuditRuleSet;
    }

    public AuditRuleSet getNewAuditRuleSet()
    {
        return _newAuditRuleSet;
    }

    public AuditRuleSet[] getAuditRuleSets()
    {
        return _auditRuleSets;
    }
}
