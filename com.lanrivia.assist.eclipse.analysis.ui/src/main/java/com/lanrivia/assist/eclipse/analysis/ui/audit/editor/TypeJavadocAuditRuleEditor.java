/*
 * Shows the settings of a type Javadoc audit rule as SWT controls and copies them between the
 * controls and the rule. createEditor must run first, because it creates the widgets that
 * fillEditor, applyChanges and restoreDefaults read and write; calling those earlier would hit
 * null fields. The rule holds each tag requirement as an int from 0 to 2, and the editor shows it
 * as a trio of radio buttons; getRequirement turns the selected button back into that int.
 * fillEditor, applyChanges and restoreDefaults each call the superclass first, so its settings are
 * handled before the type-specific ones.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TypeJavadocAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TypeJavadocAuditRuleEditor extends JavadocAuditRuleEditor {
	/**
	 * The author and version trios sit in separate panels because SWT radio buttons that share a
	 * parent form one exclusive group. In a single panel, picking an author level would clear the
	 * version level.
	 */
	private Button authorNotRequired;
	private Button authorRequiredForTopLevel;
	private Button authorRequiredForAll;
	private Button versionNotRequired;
	private Button versionRequiredForTopLevel;
	private Button versionRequiredForAll;
	private Button requiresParamTags;

	public void createEditor(Composite parent) {
		GridData data = null;
		Label requirementLabel = null;
		Composite panel = null;
		GridLayout layout = null;

		parent.setLayout(new GridLayout());
	    createOneColumnSeverityEditor(parent);

	    data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		createVisibilitySelector(parent, data);

		panel = new Composite(parent, SWT.NONE);
	    layout = new GridLayout();
	    // Four columns keep the label and its three radio buttons on one row.
	    layout.numColumns = 4;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		panel.setLayoutData(data);

		requirementLabel = new Label(panel, SWT.NONE);
		requirementLabel.setText("Require @author tag for");
		requirementLabel.setLayoutData(new GridData());
		authorNotRequired = new Button(panel, SWT.RADIO);
		authorNotRequired.setText("no types");
		authorNotRequired.setLayoutData(new GridData());
		authorRequiredForTopLevel = new Button(panel, SWT.RADIO);
		authorRequiredForTopLevel.setText("top-level types");
		authorRequiredForTopLevel.setLayoutData(new GridData());
		authorRequiredForAll = new Button(panel, SWT.RADIO);
		authorRequiredForAll.setText("all types");
		authorRequiredForAll.setLayoutData(new GridData());

		panel = new Composite(parent, SWT.NONE);
	    layout = new GridLayout();
	    layout.numColumns = 4;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		panel.setLayoutData(data);

		requirementLabel = new Label(panel, SWT.NONE);
		requirementLabel.setText("Require @version tag for");
		requirementLabel.setLayoutData(new GridData());
		versionNotRequired = new Button(panel, SWT.RADIO);
		versionNotRequired.setText("no types");
		versionNotRequired.setLayoutData(new GridData());
		versionRequiredForTopLevel = new Button(panel, SWT.RADIO);
		versionRequiredForTopLevel.setText("top-level types");
		versionRequiredForTopLevel.setLayoutData(new GridData());
		versionRequiredForAll = new Button(panel, SWT.RADIO);
		versionRequiredForAll.setText("all types");
		versionRequiredForAll.setLayoutData(new GridData());

		requiresParamTags = new Button(parent, SWT.CHECK);
		requiresParamTags.setText("Check @param tags");
		requiresParamTags.setLayoutData(new GridData());

	    data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		createKnownTagsEditor(parent, data);
	}

	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		// The superclass fills its settings for any rule type; only the type-specific controls are
		// skipped for other rules.
		if(!(auditRule instanceof TypeJavadocAuditRule)) {
			return;
		}
		TypeJavadocAuditRule rule = (TypeJavadocAuditRule)auditRule;

		// Requirement levels: 0 = no types, 1 = top-level types, 2 = all types
		int requirement = rule.getAuthorTagRequirement();
		// A value outside 0 to 2 leaves all three buttons unselected, and applyChanges would then
		// store 2 for it.
		authorNotRequired.setSelection(requirement == 0);
		authorRequiredForTopLevel.setSelection(requirement == 1);
		authorRequiredForAll.setSelection(requirement == 2);

		requirement = rule.getVersionTagRequirement();
		versionNotRequired.setSelection(requirement == 0);
		versionRequiredForTopLevel.setSelection(requirement == 1);
		versionRequiredForAll.setSelection(requirement == 2);

		requiresParamTags.setSelection(rule.getRequiresParamTags());
	}

	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if(!(auditRule instanceof TypeJavadocAuditRule)) {
			return;
		}
		TypeJavadocAuditRule rule = (TypeJavadocAuditRule)auditRule;

		rule.setAuthorTagRequirement(getRequirement(authorNotRequired, authorRequiredForTopLevel, authorRequiredForAll));
		rule.setVersionTagRequirement(getRequirement(versionNotRequired, versionRequiredForTopLevel, versionRequiredForAll));
		rule.setRequiresParamTags(requiresParamTags.getSelection());
	}

	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		// Apart from the superclass call, the defaults ignore the given rule: author tags for all
		// types (2), version tags for top-level types (1), and param tags checked.
		authorNotRequired.setSelection(false);
		authorRequiredForTopLevel.setSelection(false);
		authorRequiredForAll.setSelection(true);
		versionNotRequired.setSelection(false);
		versionRequiredForTopLevel.setSelection(true);
		versionRequiredForAll.setSelection(false);
		requiresParamTags.setSelection(true);
	}

	/**
	 * The buttons are checked in order, so all types (2) is the fallback when neither of the first
	 * two is selected, including when none is. For example, a selected top-level button gives 1,
	 * the same value fillEditor selected it from.
	 */
	protected int getRequirement(Button notRequired, Button requiredForTopLevel, Button requiredForAll) {
		if(notRequired.getSelection()) {
			return 0;
		}
		if(requiredForTopLevel.getSelection()) {
			return 1;
		}
		return 2;
	}
}
