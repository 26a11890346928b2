package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;

/**
 * Preference editor for audit rules.  This editor merely toggles the enabling of a rule.
 * 
 */

public interface AuditRulePreferenceEditor 
{

/**
 * These read and write only a rule's enabled flag; no other parameter is edited here.
 */
public boolean getEnabled(AuditRule rule);
public void setEnabled(AuditRule rule, boolean isEnabled);

}
