/*
 * Event object carrying only its source, signalling that an audit rule set was selected.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import java.util.EventObject;

public class AuditRuleSetSelectionEvent extends EventObject
{

	public AuditRuleSetSelectionEvent(Object source)
	{
		super(source);
	}
}
