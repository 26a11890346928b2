package com.lanrivia.assist.eclipse.analysis.ui.audit.event;

//////////////////////////////////////////////////////////////////////////////
/**
 * Event that is sent when an audit rule has changed.
 * 
 * @see com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleListener
 */
public class AuditRuleEvent
{
}
