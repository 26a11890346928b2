/*
 * Holds the audit violation set an event refers to; unlike the list event it does not extend
 * EventObject and has no source.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

public class AuditViolationSetEvent
{
    protected AuditViolationSet violationSet;

    public AuditViolationSetEvent(AuditViolationSet violationSet)
    {
        super();
        this.violationSet = violationSet;
    }

    public AuditViolationSet getViolationSet()
    {
        return violationSet;
    }
}
