/*
 * Configures a MethodJavadocAuditRule in a one-column layout stacked top to bottom. The stack
 * holds severity, a visibility selector, a required-special-tag row, a two-column grid of nine
 * checkboxes and a known-tags editor. createEditor builds these widgets and the inherited helpers
 * add their own, so it must run before fillEditor, applyChanges or restoreDefaults. Each of those
 * three methods first delegates to the JavadocAuditRuleEditor superclass and then handles the
 * special tag text and the nine flags. fillEditor and applyChanges change nothing when the rule is
 * not a MethodJavadocAuditRule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.MethodJavadocAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * RuleEditor for Method Javadoc Comments
 */
public class MethodJavadocAuditRuleEditor extends JavadocAuditRuleEditor
{
	/**
	 * Checkbox used to indicate if parameter tags are required.
	 */
	protected Button	requiresParamTags;

	/**
	 * Checkbox used to indicate if a return tag is required.
	 */
	protected Button	requiresReturnTag;

	/**
	 * Checkbox used to indicate if throw tags are required.
	 */
	protected Button	requiresThrowsTags;

	/**
	 * Checkbox used to indicate if throws tags are allowed for
	 * unchecked exceptions (if present).
	 */
	protected Button	allowsExtraThrowsTags;

	/**
	 * Checkbox used to indicate if the obsolete exception tag is allowed.
	 */
	protected Button	allowsExceptionTag;

	/**
	 * Checkbox used to indicate if one see tag is allowed.
	 */
	protected Button	allowsOnlySeeTag;

	/**
	 * Checkbox used to indicate if one non-javadoc see tag is allowed.
	 */
	protected Button	allowsNonJavadocOnlySeeTag;

	/**
	 * Checkbox used to indicate if methods that override inherited
	 * methods should be ignored.
	 */
	protected Button	ignoreOverridingMethods;

	/**
	 * Checkbox used to indicate if accessor methods should be ignored.
	 */
	protected Button	ignoreAccessorMethods;

	/**
	 * Textbox used to indicate a special tag that must be present
	 * in Javadoc comments.
	 */
	protected Text		requiredSpecialTag;

	public void createEditor(Composite parent)
	{
		GridLayout	layout;
		GridData	data;
		Composite	requiredSpecialTagGroup;
		Composite	tagGroup;
		Label		label;

		layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		// With the parent grid set to a single column, each widget or sub-composite that follows
		// takes a full row.
		createOneColumnSeverityEditor(parent);

		data = new GridData(GridData.FILL_HORIZONTAL);
		createVisibilitySelector(parent, data);

		// A nested two-column composite puts the label and the text box side by side even though
		// the parent has one column.
		requiredSpecialTagGroup = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		requiredSpecialTagGroup.setLayout(layout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		requiredSpecialTagGroup.setLayoutData(data);

		label = new Label(requiredSpecialTagGroup, SWT.NONE);
		label.setText("Required special tag:");
		label.setLayoutData(new GridData());

		requiredSpecialTag = new Text(requiredSpecialTagGroup, SWT.BORDER | SWT.SINGLE);
		requiredSpecialTag.setToolTipText("Enter the name of a special tag that must be present for Javadoc checking to occur");
		data = new GridData(GridData.FILL_HORIZONTAL);
		// A preferred width of 100 pixels sizes the box when there is no other content to size it
		// by, and FILL_HORIZONTAL still lets it widen.
		data.widthHint = 100;
		requiredSpecialTag.setLayoutData(data);

		// Checkboxes fill this grid row by row. Row one pairs the @param check with extra @throws,
		// row two pairs @return with @exception, and row three pairs @throws with the single @see
		// option.
		tagGroup = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		tagGroup.setLayout(layout);

		requiresParamTags = new Button(tagGroup, SWT.CHECK);
		requiresParamTags.setText("Check @param tags");
		requiresParamTags.setLayoutData(new GridData());

		allowsExtraThrowsTags = new Button(tagGroup, SWT.CHECK);
		allowsExtraThrowsTags.setText("Allow @throws tags for unchecked exceptions");
		allowsExtraThrowsTags.setLayoutData(new GridData());

		requiresReturnTag = new Button(tagGroup, SWT.CHECK);
		requiresReturnTag.setText("Check @return tag");
		requiresReturnTag.setLayoutData(new GridData());

		allowsExceptionTag = new Button(tagGroup, SWT.CHECK);
		allowsExceptionTag.setText("Allow use of obsolete @exception tag");
		allowsExceptionTag.setLayoutData(new GridData());

		requiresThrowsTags= new Button(tagGroup, SWT.CHECK);
		requiresThrowsTags.setText("Check @throws tags");
		requiresThrowsTags.setLayoutData(new GridData());


		allowsOnlySeeTag = new Button(tagGroup, SWT.CHECK);
		allowsOnlySeeTag.setText("Allow comments with only a single @see tag");
		allowsOnlySeeTag.setLayoutData(new GridData());

		allowsNonJavadocOnlySeeTag = new Button(tagGroup, SWT.CHECK);
		allowsNonJavadocOnlySeeTag.setText("Allow non-javadoc comments with only a single @see tag");
		data = new GridData();
		data.horizontalSpan = layout.numColumns;
		allowsNonJavadocOnlySeeTag.setLayoutData(data);


		ignoreOverridingMethods = new Button(tagGroup, SWT.CHECK);
		ignoreOverridingMethods.setText("Ignore methods that override inherited methods");
		data = new GridData();
		data.horizontalSpan = layout.numColumns;
		ignoreOverridingMethods.setLayoutData(data);

		ignoreAccessorMethods = new Button(tagGroup, SWT.CHECK);
		ignoreAccessorMethods.setText("Ignore accessor methods");
		data = new GridData();
		data.horizontalSpan = layout.numColumns;
		ignoreAccessorMethods.setLayoutData(data);

		// Added last with FILL_BOTH so the known-tags editor receives any leftover vertical and
		// horizontal space.
		data = new GridData(GridData.FILL_BOTH);
		createKnownTagsEditor(parent, data);
	}

	public void fillEditor(AuditRule rule)
	{
		super.fillEditor(rule);

		if (rule instanceof MethodJavadocAuditRule)
		{
			MethodJavadocAuditRule	tempRule;

			tempRule = (MethodJavadocAuditRule)rule;
			// SWT's Text.setText rejects null, so getRequiredSpecialTag must return a string,
			// which may be empty.
			requiredSpecialTag.setText(tempRule.getRequiredSpecialTag());
			requiresParamTags.setSelection(tempRule.getRequiresParamTags());
			requiresReturnTag.setSelection(tempRule.getRequiresReturnTag());
			requiresThrowsTags.setSelection(tempRule.getRequiresThrowsTags());
			allowsExtraThrowsTags.setSelection(tempRule.getAllowsExtraThrowsTags());
			allowsExceptionTag.setSelection(tempRule.getAllowsExceptionTags());
			allowsOnlySeeTag.setSelection(tempRule.getAllowsOnlySeeTag());
			allowsNonJavadocOnlySeeTag.setSelection(tempRule.getAllowsNonJavadocOnlySeeTag());
			ignoreOverridingMethods.setSelection(tempRule.getIgnoreOverridingMethods());
			ignoreAccessorMethods.setSelection(tempRule.getIgnoreAccessorMethods());
		}
	}

	public void applyChanges(AuditRule rule)
	{
		super.applyChanges(rule);

		if (rule instanceof MethodJavadocAuditRule)
		{
			MethodJavadocAuditRule	tempRule;

			tempRule = (MethodJavadocAuditRule)rule;
			// The text is copied exactly as typed, and unlike the integer editors an empty box is
			// written too.
			tempRule.setRequiredSpecialTag(requiredSpecialTag.getText());
			tempRule.setRequiresParamTags(requiresParamTags.getSelection());
			tempRule.setRequiresReturnTag(requiresReturnTag.getSelection());
			tempRule.setRequiresThrowsTags(requiresThrowsTags.getSelection());
			tempRule.setAllowsExtraThrowsTags(allowsExtraThrowsTags.getSelection());
			tempRule.setAllowsExceptionTags(allowsExceptionTag.getSelection());
			tempRule.setAllowsOnlySeeTag(allowsOnlySeeTag.getSelection());
			tempRule.setAllowsNonJavadocOnlySeeTag(allowsNonJavadocOnlySeeTag.getSelection());
			tempRule.setIgnoreOverridingMethods(ignoreOverridingMethods.getSelection());
			tempRule.setIgnoreAccessorMethods(ignoreAccessorMethods.getSelection());
		}
	}

	public void restoreDefaults(AuditRule rule)
	{
		super.restoreDefaults(rule);

		// The defaults are no special tag, all three checks on with extra @throws tags allowed,
		// and every other option off.
		requiredSpecialTag.setText("");
		requiresParamTags.setSelection(true);
		requiresReturnTag.setSelection(true);
		requiresThrowsTags.setSelection(true);
		allowsExtraThrowsTags.setSelection(true);
		allowsExceptionTag.setSelection(false);
		allowsOnlySeeTag.setSelection(false);
		allowsNonJavadocOnlySeeTag.setSelection(false);
		ignoreOverridingMethods.setSelection(false);
		ignoreAccessorMethods.setSelection(false);

	}
}
