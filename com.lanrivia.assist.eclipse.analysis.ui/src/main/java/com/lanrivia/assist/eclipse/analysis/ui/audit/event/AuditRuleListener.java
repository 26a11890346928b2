package com.lanrivia.assist.eclipse.analysis.ui.audit.event;

//////////////////////////////////////////////////////////////////////////////
/**
 * Listener that is notified when an audit rule changes
 */
public interface AuditRuleListener
{
//////////////////////////////////////////////////////////////////////////////
/**
 * Sent when audit rules have changed.
 * 
 * @param event 
 * 			The audit rule event that changed.
 */

	public void ruleChanged (AuditRuleEvent event);

}
