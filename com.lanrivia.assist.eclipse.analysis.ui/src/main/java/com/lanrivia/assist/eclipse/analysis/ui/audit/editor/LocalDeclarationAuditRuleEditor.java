package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LocalDeclarationAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * RuleEditor for Local Declarations
 */
public class LocalDeclarationAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Checkbox used to indicate that all variable declarations must occur
	 * at the beginning of a block.
	 */
	protected Button	varDeclFirstInBlock;

	/**
	 * Checkbox used to indicate that all variable declarations must occur
	 * at the beginning of a method.
	 */
	protected Button	varDeclFirstInMethod;

	/**
	 * Checkbox used to indicate that all variables must be explicitly
	 * initialized when they are created.
	 */
	protected Button	explicitlyInitVars;

	/**
	 * Checkbox used to indicate that each variable must be declared
	 * in a separate statement
	 */
	protected Button	declareVarsSeparately;

	/**
	 * Builds the controls. It must run before fillEditor, applyChanges or restoreDefaults, which
	 * use fields assigned only here.
	 */
	public void createEditor(Composite parent)
	{
		GridLayout		layout;

		layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		createMultiColumnSeverityEditor(parent,1);

		varDeclFirstInBlock = createCheckbox(parent,0,"Variable Declarations first in block");
		// The indent of 20 nests the method option under the block option, since it is enabled
		// only while the block option is checked.
		varDeclFirstInMethod = createCheckbox(parent,20,"Variable Declarations first in method");
		explicitlyInitVars = createCheckbox(parent,0,"Explicitly initialize each local variable");
		declareVarsSeparately = createCheckbox(parent,0,"Declare each local variable in a separate statement");

		//Add Listeners
		varDeclFirstInBlock.addSelectionListener(
			new SelectionAdapter()
				{
					// This runs on user clicks only, because SWT setSelection calls fire no
					// selection event.
					public void widgetSelected(SelectionEvent e)
					{
						updateVarDeclFirstInMethod();
					}
			});
	}

	//Helper method for creating checkbox buttons.
	protected Button createCheckbox(Composite parent, int indent, String text)
	{
		Button		check;
		GridData	data;

		check = new Button(parent, SWT.CHECK);
		check.setText(text);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = indent;
		check.setLayoutData(data);

		return(check);
	}

	public void fillEditor(AuditRule rule)
	{
		super.fillEditor(rule);

		if (rule instanceof LocalDeclarationAuditRule)
		{
			LocalDeclarationAuditRule	tempRule;

			tempRule = (LocalDeclarationAuditRule)rule;
			varDeclFirstInBlock.setSelection(tempRule.getVarDeclsFirstInBlock());
			varDeclFirstInMethod.setSelection(tempRule.getVarDeclsFirstInMethod());
			explicitlyInitVars.setSelection(tempRule.getExplicitlyInitializeVariables());
			declareVarsSeparately.setSelection(tempRule.getDeclareVariablesSeparately());

			// The setSelection calls above fire no event, so the enabled state is refreshed here
			// to match the loaded block option.
			updateVarDeclFirstInMethod();
		}
	}

	//Helper method for updating the varDeclFirstInMethod Checkbox
	protected void updateVarDeclFirstInMethod()
	{
		// A disabled checkbox keeps its selection, and applyChanges still writes that selection to
		// the rule.
		if(varDeclFirstInBlock.getSelection())
			varDeclFirstInMethod.setEnabled(true);
		else
			varDeclFirstInMethod.setEnabled(false);
	}

	public void applyChanges(AuditRule rule)
	{
		super.applyChanges(rule);

		if (rule instanceof LocalDeclarationAuditRule)
		{
			LocalDeclarationAuditRule	tempRule;

			tempRule = (LocalDeclarationAuditRule)rule;
			tempRule.setVarDeclsFirstInBlock(varDeclFirstInBlock.getSelection());
			tempRule.setVarDeclsFirstInMethod(varDeclFirstInMethod.getSelection());
			tempRule.setExplicitlyInitializeVariables(explicitlyInitVars.getSelection());
			tempRule.setDeclareVariablesSeparately(declareVarsSeparately.getSelection());
		}
	}

	public void restoreDefaults(AuditRule rule)
	{
		super.restoreDefaults(rule);

		// Only the widgets are reset; applyChanges copies them to the rule.
		varDeclFirstInBlock.setSelection(true);
		varDeclFirstInMethod.setSelection(false);
		explicitlyInitVars.setSelection(true);
		declareVarsSeparately.setSelection(true);
		updateVarDeclFirstInMethod();
	}
}
