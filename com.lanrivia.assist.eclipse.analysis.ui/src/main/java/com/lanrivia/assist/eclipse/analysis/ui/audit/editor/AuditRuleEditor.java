package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for editing an audit rule's parameters.
 * 
 */
public interface AuditRuleEditor 
{
/**
 * Create the controls for the rule's parameters.
 */
public void createEditor(Composite parent);

/**
 * Fills the editor with the contents of the rule.
 */
public void fillEditor(AuditRule auditRule);

/**
 * Updates the content of the rule based on the editor's settings.
 */
public void applyChanges(AuditRule auditRule);

/**
 * Updates the editor so that it shows the rule's parameters with their default values.
 */
public void restoreDefaults(AuditRule auditRule);

/**
 * Add a listener that will be notified when the audit rule changes or is deleted.
 */
public void addAuditRuleListener(AuditRuleListener listener);

/**
 * Remove a listener that is no longer needed.
 */
public void removeAuditRuleListener(AuditRuleListener listener);

}
