/*
 * Holds the single audit violation an event refers to; the getter returns the reference given to
 * the constructor.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

public class AuditViolationEvent
{
    protected AuditViolation violation;

    public AuditViolationEvent(AuditViolation violation)
    {
        super();
        this.violation = violation;
    }

    public AuditViolation getViolation()
    {
        return violation;
    }

}
