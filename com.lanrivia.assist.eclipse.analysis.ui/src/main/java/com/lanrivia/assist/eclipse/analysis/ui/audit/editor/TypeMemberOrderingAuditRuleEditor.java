/*
 * Builds SWT controls for a member-ordering audit rule and copies its settings between those
 * controls and the rule. createEditor adds four check boxes and a read-only combo that lists
 * global ordering rules by name, and the rule stores the chosen entry as text. fillEditor and
 * applyChanges call the superclass first, then touch the ordering controls only when the rule is a
 * TypeMemberOrderingAuditRule. All three of fillEditor, applyChanges and restoreDefaults need
 * createEditor to have made the widgets.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TypeMemberOrderingAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class TypeMemberOrderingAuditRuleEditor extends BasicAuditRuleEditor
{
	private Button mainShouldBeLast;
	private Button groupMembersByName;
	private Button useRule;
	private Combo ruleList;
	private Button ignoreOrderDependentMembers;
	
	/**
	 * Must match one of the combo entries exactly, since a read-only combo only takes text that
	 * matches an item. "Alphabetical" is also the entry selected when the combo is built.
	 */
	private final String defaultRule = "Alphabetical";
	/**
	 * Constructor for TypeMemberOrderingAuditRuleEditor.
	 */
	public TypeMemberOrderingAuditRuleEditor()
	{
		super();
	}

	public void createEditor(Composite parent)
	{
		// The base controls are created first, so the check boxes below follow them in the
		// parent's layout.
		super.createEditor(parent, 1);

		mainShouldBeLast = new Button(parent, SWT.CHECK);
		mainShouldBeLast.setText("main() should be last"); // NON-NLS-1$
		mainShouldBeLast.setToolTipText(
			"Warn if public static void main(String[]) is not declared last"); // NON-NLS-1$
		mainShouldBeLast.setLayoutData(new GridData());

		groupMembersByName = new Button(parent, SWT.CHECK);
		groupMembersByName.setText("Group members by name"); // NON-NLS-1$
		groupMembersByName.setToolTipText(
			"Warn if members are not grouped such that all those with the same name are contiguous"); // NON-NLS-1$
		groupMembersByName.setLayoutData(new GridData());

		useRule = new Button(parent, SWT.CHECK);
		useRule.setText("Globally order all members using the rule:"); // NON-NLS-1$
		useRule.setToolTipText(
			"Warn if members are not ordered according to the global ordering rule"); // NON-NLS-1$
		useRule.setLayoutData(new GridData());

		addRuleCombo(parent);
		
		ignoreOrderDependentMembers = new Button(parent, SWT.CHECK);
		ignoreOrderDependentMembers.setText("Ignore fields, enum constants and initializers"); // NON-NLS-1$
		ignoreOrderDependentMembers.setToolTipText(
			"Don't enforce ordering for fields, enum constants and initializers"); // NON-NLS-1$
		GridData data = new GridData();
		// The 16-pixel indent, shared with the combo, nests these controls visually under the
		// global ordering check box.
		data.horizontalIndent = 16;
		ignoreOrderDependentMembers.setLayoutData(data);
	}
	
	private void addRuleCombo(Composite parent)
	{
		GridData grid = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		grid.horizontalIndent = 16;
		// READ_ONLY limits the text to the listed entries, so the names the rule reads and writes
		// are these strings.
		ruleList = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		ruleList.setLayoutData(grid);
		ruleList.setToolTipText("Choose an ordering rule from this list"); // NON-NLS-1$
		ruleList.add("Alphabetical");
		ruleList.add("Fields First");
		ruleList.add("Constructors First");
		ruleList.add("Public to Private");
		ruleList.add("Private to Public");
		ruleList.add("Fields First/Public to Private");
		ruleList.add("Fields First/Private to Public");
		ruleList.add("Constructors First/Public to Private");
		ruleList.add("Constructors First/Private to Public");
		ruleList.add("Public to Private/Fields First");
		ruleList.add("Private to Public/Fields First");
		ruleList.add("Public to Private/Constructors First");
		ruleList.add("Private to Public/Constructors First");
		// Selecting the first entry means the combo shows a rule even before fillEditor sets one.
		ruleList.select(0);
	}

	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof TypeMemberOrderingAuditRule)
		{
			TypeMemberOrderingAuditRule rule = (TypeMemberOrderingAuditRule) auditRule;
			mainShouldBeLast.setSelection(rule.getMainShouldBeLast());
			groupMembersByName.setSelection(rule.getGroupMembersByName());
			useRule.setSelection(rule.getOrderAllMembers());
			// If the rule's name matches no entry, the read-only combo keeps its current
			// selection, which applyChanges would then write back.
			ruleList.setText(((TypeMemberOrderingAuditRule)auditRule).getOrderAllMembersRuleName());
			ignoreOrderDependentMembers.setSelection(rule.getIgnoreOrderDependentMembers());
		}
	}

	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof TypeMemberOrderingAuditRule)
		{
			TypeMemberOrderingAuditRule rule = (TypeMemberOrderingAuditRule) auditRule;
			rule.setMainShouldBeLast(mainShouldBeLast.getSelection());
			rule.setGroupMembersByName(groupMembersByName.getSelection());
			rule.setOrderAllMembers(useRule.getSelection());
			rule.setOrderAllMembersRuleName(ruleList.getText());
			rule.setIgnoreOrderDependentMembers(ignoreOrderDependentMembers.getSelection());
		}
	}

	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);

		mainShouldBeLast.setSelection(true);
		groupMembersByName.setSelection(true);
		useRule.setSelection(true);
		// The defaults turn every option on and pick the alphabetical ordering.
		ruleList.setText(defaultRule);
		ignoreOrderDependentMembers.setSelection(true);
	}
}
