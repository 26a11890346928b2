/*
 * A one-column settings page for the rule. It shows the severity widgets, a check box, and the
 * type list editor from the superclass. The check box decides whether the type list can be used,
 * and each of fillEditor, restoreDefaults and the check box listener updates the list's enabled
 * state. fillEditor, applyChanges and restoreDefaults each call the superclass first and then
 * handle only the check box.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.MethodShouldBeStaticAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithTypeListEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** Editor allowing choice of severity and classes which the rule should ignore
*
 */
public class MethodShouldBeStaticAuditRuleEditor extends AuditRuleWithTypeListEditor
{
	//Fields
	Button useExemptClasses;


	/**
	 * Constructor for MethodShouldBeStaticAuditRuleEditor.
	 */
	public MethodShouldBeStaticAuditRuleEditor()
	{
		super();
	}


	/**
	 * @see AuditRuleEditor#createEditor(Composite)
	 */
	public void createEditor(Composite parent)
	{
		// The parent gets a default one-column GridLayout, so each widget below sits on its own
		// row in creation order.
		parent.setLayout(new GridLayout());
		createOneColumnSeverityEditor(parent);

		useExemptClasses = new Button(parent, SWT.CHECK);
		useExemptClasses.setText("Ignore methods in the following classes (and all subclasses):");
		useExemptClasses.setLayoutData(new GridData());
		// Keeps the type list enabled only while the box is ticked. SWT does not send selection
		// events for setSelection calls made in code, so fillEditor and restoreDefaults set the
		// enabled state themselves.
		useExemptClasses.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setTypeListEditorEnabled(useExemptClasses.getSelection());
			}
		});

		// Created after the check box so that the list appears below it, spanning the one column.
		createTypeListEditor(parent, 1, null);
	}


	/**
	 * @see AuditRuleEditor#fillEditor(AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);

		// For any other rule type, the check box and the list's enabled state keep their previous
		// values.
		if (auditRule instanceof MethodShouldBeStaticAuditRule)
		{
			MethodShouldBeStaticAuditRule rule = (MethodShouldBeStaticAuditRule) auditRule;

			boolean useClasses = rule.getUseExemptClasses();
			useExemptClasses.setSelection(useClasses);
			// Needed because setSelection above does not fire the listener.
			setTypeListEditorEnabled(useClasses);
		}
	}


	/**
	 * @see AuditRuleEditor#applyChanges(AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);

		if (auditRule instanceof MethodShouldBeStaticAuditRule)
		{
			MethodShouldBeStaticAuditRule rule = (MethodShouldBeStaticAuditRule) auditRule;
			// Only the exempt-classes flag is written here.
			rule.setUseExemptClasses(useExemptClasses.getSelection());
		}
	}


	/**
	 * @see AuditRuleEditor#restoreDefaults(AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		useExemptClasses.setSelection(false);

		// The default is unticked, so the list is disabled to match.
		setTypeListEditorEnabled(false);
	}


	/**
	 * Whether subclasses of the indicated types should be included.
	 * @see AuditRuleWithTypeListEditor#includesSubclasses()
	 */
	protected boolean includesSubclasses()
	{
		// Returning true tells the superclass that a listed type also covers its subclasses, as
		// the check box label says.
		return true;
	}
}
