/*
 * Carries a changed audit rule set and, when built from a rule, that rule too.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;

public class AuditRuleSetEvent
{
    protected AuditRuleSet ruleSet;
    protected AuditRule rule;

    public AuditRuleSetEvent(AuditRuleSet ruleSet)
    {
        super();
        this.ruleSet = ruleSet;
    }

    /**
     * The rule set is taken from the rule's analysis item set, cast to AuditRuleSet; the set-only
     * constructor leaves the rule null.
     */
    public AuditRuleSetEvent(AuditRule rule)
    {
        super();
        ruleSet = (AuditRuleSet)rule.getAnalysisItemSet();
        this.rule = rule;
    }

    public AuditRuleSet getAuditRuleSet()
    {
        return ruleSet;
    }

    public AuditRule getAuditRule()
    {
        return rule;
    }
}
