/*
 * Editor for the string-literals spell-check rule. It adds an override option, a checkbox with an
 * indented text field for the marker tag, above the shared multi-word controls. The checkbox's
 * listener enables the text field only while the box is checked. fillEditor and restoreDefaults
 * set that enabled state themselves, because programmatic selection fires no listener.
 * applyChanges writes both the flag and the tag text to a SpellCheckStringLiteralsAuditRule after
 * the superclass has applied the inherited settings.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckStringLiteralsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SpellCheckStringLiteralsAuditRuleEditor extends SpellCheckMultiWordAuditRuleEditor
{
	/**
	 * Override checkbox and tag field; both are assigned in createEditor before any other method
	 * can use them.
	 */
	protected Button useOverrideCheckBox;
	protected Text overrideText;
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		createMultiColumnSeverityEditor(parent, 3);
		
		useOverrideCheckBox = new Button(parent, SWT.CHECK);
		useOverrideCheckBox.setText("Do not spell check strings on lines marked with:");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		useOverrideCheckBox.setLayoutData(data);
		// The listener refers to overrideText, which is assigned a few lines below. This works
		// because the listener only runs on a later user click, after createEditor has returned.
		useOverrideCheckBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// The field is editable only while the box is checked, so unchecking it greys out
				// the tag without clearing it.
				overrideText.setEnabled(useOverrideCheckBox.getSelection());
			}
		});
		
		overrideText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		// The 18-pixel indent offsets the field under the checkbox text instead of aligning it
		// with the box's left edge.
		data.horizontalIndent = 18;
		overrideText.setLayoutData(data);
		
		// The group is built after the override widgets, so the mixed-case row appears below them
		// in the three-column parent.
		Composite group = new Composite(parent, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 4;
		group.setLayout(layout);
		
		createBasicWidgets(parent, group);
	}
	
    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
    	super.fillEditor(auditRule);
		if (auditRule instanceof SpellCheckStringLiteralsAuditRule)
		{
			SpellCheckStringLiteralsAuditRule rule = (SpellCheckStringLiteralsAuditRule) auditRule;

			boolean useOverride = rule.getUseOverrideTag();
			useOverrideCheckBox.setSelection(useOverride);
			overrideText.setText(rule.getOverrideTag());
			// The enabled state is set here because setSelection above does not trigger the
			// selection listener.
			overrideText.setEnabled(useOverride);
		}
    }
	
    /* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof SpellCheckStringLiteralsAuditRule)
		{
			SpellCheckStringLiteralsAuditRule rule = (SpellCheckStringLiteralsAuditRule) auditRule;

			rule.setUseOverrideTag(useOverrideCheckBox.getSelection());
			// The tag text is saved even when the box is unchecked, so the field's text is kept in
			// the rule.
			rule.setOverrideTag(overrideText.getText());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		
		useOverrideCheckBox.setSelection(true);
		overrideText.setText("//$NON-NLS-1$");
		// Enabled explicitly, for the same reason as in fillEditor: setSelection fires no
		// listener.
		overrideText.setEnabled(true);
	}
}
