package com.lanrivia.assist.eclipse.analysis.ui.audit.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;

import org.eclipse.swt.widgets.Composite;

/** 
 * An editor for a violation disabler.  This is the pane that lets the user configure it.
 * 
 */
public interface AuditRuleSetViolationDisablerEditor
{

/**
 * Sets the rule set that this editor is to edit.
 */
public void setAuditRuleSet(AuditRuleSet ruleSet);

/**
 * Returns true if this editor relies on modification date stamps to identify java classes.
 * 
 * @return boolean true -> Eclipse will update the mod time stamp for this editor on all resources
 */
public boolean isDependentOnModificationDate();

/**
 * Indicates that this editor is enabled or disabled.  
 */
public void setEnabled(boolean selection);

/**
 * Creates the contents of this editor.  The parent should have a GridLayout
 * with one column.
 */
public void createEditor(Composite parent);

/**
 * Saves the changes we have made to the underlying audit rule set.
 */
public void saveChanges();

/**
 * Resets all changes made to the contents of the edit.
 */
public void resetToDefault();

/**
 * Flag indicating that the editor is being discarded.
 */
public void dispose();

}
