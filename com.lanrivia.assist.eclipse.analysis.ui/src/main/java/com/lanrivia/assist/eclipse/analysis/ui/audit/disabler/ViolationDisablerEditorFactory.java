package com.lanrivia.assist.eclipse.analysis.ui.audit.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;

/**
 * Factory that creates the editors for violation disablers.  
 * 
 */
public interface ViolationDisablerEditorFactory
{

/**
 * Builds the editor pane that configures the given disabler for a rule set.
 */
public AuditRuleSetViolationDisablerEditor createAuditRuleSetPreferenceEditor(AuditViolationDisabler vd);

}
