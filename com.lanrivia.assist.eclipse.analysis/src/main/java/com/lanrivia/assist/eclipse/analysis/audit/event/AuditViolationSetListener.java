/*
 * Callback notified with an event when an audit violation set changes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

public interface AuditViolationSetListener
{
    public void violationSetChanged(AuditViolationSetEvent event);  // violation set changed
}
