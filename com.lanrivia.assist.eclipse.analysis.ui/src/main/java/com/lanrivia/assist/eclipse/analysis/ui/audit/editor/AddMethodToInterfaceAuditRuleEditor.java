package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AddMethodToInterfaceAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Parameter and severity editor for "Add a method to an interface" audit rule.
 * 
 */
public class AddMethodToInterfaceAuditRuleEditor extends BasicAuditRuleEditor
{

/**
 * Null until createEditor runs, so fillEditor, applyChanges and restoreDefaults must be called
 * only after it.
 */
protected Button onlyCheckProperties;

/**
 * Create the audit rule editor.
 */
public void createEditor(Composite parent)
{
	GridLayout layout = new GridLayout();
	layout.numColumns = 1;
	parent.setLayout(layout);

	// The column count of 1 matches the one-column grid set just above.
	createMultiColumnSeverityEditor(parent, 1);

	onlyCheckProperties = new Button(parent, SWT.CHECK);
	onlyCheckProperties.setText("Only check properties (get and set methods)");
	onlyCheckProperties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
}

/**
 * Fills the editor with the contents of the rule.
 */
public void fillEditor(AuditRule auditRule)
{
	// The base class handles the shared settings first; the checkbox is touched only when the rule
	// is of the matching type.
	super.fillEditor(auditRule);

	// Any other rule type leaves the checkbox exactly as it was.
	if (auditRule instanceof AddMethodToInterfaceAuditRule)
	{
		AddMethodToInterfaceAuditRule rule = (AddMethodToInterfaceAuditRule)auditRule;
		onlyCheckProperties.setSelection(rule.getOnlyCheckProperties());
	}
}

/**
 * Updates the content of the rule based on the editor's settings.
 */
public void applyChanges(AuditRule auditRule)
{
	super.applyChanges(auditRule);

	if (auditRule instanceof AddMethodToInterfaceAuditRule)
	{
		AddMethodToInterfaceAuditRule rule = (AddMethodToInterfaceAuditRule)auditRule;
		rule.setOnlyCheckProperties(onlyCheckProperties.getSelection());
	}
}

/**
 * Updates the editor so that it shows the rule's parameters with their default values.
 */
public void restoreDefaults(AuditRule auditRule)
{
	super.restoreDefaults(auditRule);
	onlyCheckProperties.setSelection(true);	// Will have to change if the rule's default changes
}

}
