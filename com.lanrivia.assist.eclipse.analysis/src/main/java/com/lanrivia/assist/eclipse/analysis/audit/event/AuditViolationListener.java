/*
 * Callback notified with an event whenever an audit violation changes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.event;

public interface AuditViolationListener
{
    public void violationChanged(AuditViolationEvent event);    // violation changed
}
