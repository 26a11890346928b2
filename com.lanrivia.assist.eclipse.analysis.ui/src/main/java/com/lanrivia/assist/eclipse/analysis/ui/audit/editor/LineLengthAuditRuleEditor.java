/*
 * Edits a LineLengthAuditRule through a two-column grid that holds the inherited severity
 * controls, two integer boxes for maximum line length and characters per tab, and six checkboxes
 * that each fill a whole row. createEditor creates every widget, so it must run before fillEditor,
 * applyChanges or restoreDefaults. fillEditor and applyChanges move the same eight values in
 * opposite directions. restoreDefaults only resets widgets in its own lines, and the rule sees
 * those values after a later applyChanges.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LineLengthAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * RuleEditor for the Line Length rule
 */
public class LineLengthAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Decimal text boxes, each guarded by VerifyIntegerListener.MUST_BE_POSITIVE, which is
	 * attached in createEditor.
	 */
	private Text			maxLineLength;
	private Text			charsPerTab;

	/**
	 * Checkboxes that map one-to-one onto the rule's ignore flags. fillEditor sets them, and
	 * applyChanges copies them back unconditionally.
	 */
	private Button			ignoreEOLComments;
	private Button			ignoreBlockComments;
	private Button			ignoreImportStatements;
	private Button			ignoreReturnTags;
	private Button			ignoreSeeTags;
	private Button			ignoreThrowsTags;

	public void createEditor(Composite parent)
	{
		GridLayout	layout;
		GridData	data;
		Label		label;

		layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		createTwoColumnSeverityEditor(parent);

		// Each label and text pair fills one row of the two columns, with the label taking its
		// natural width and the box stretching with FILL_HORIZONTAL.
		label = new Label(parent, SWT.NONE);
		label.setText("Maximum line length");
		label.setLayoutData(new GridData());

		maxLineLength = new Text(parent, SWT.BORDER | SWT.SINGLE);
		maxLineLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		maxLineLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

		label = new Label(parent, SWT.NONE);
		label.setText("Number of characters per tab");
		label.setLayoutData(new GridData());

		charsPerTab = new Text(parent, SWT.BORDER | SWT.SINGLE);
		charsPerTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		charsPerTab.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

		ignoreEOLComments = new Button(parent, SWT.CHECK);
		ignoreEOLComments.setText("Ignore end-of-line comments");
		data = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 makes each checkbox occupy a full row, so the six options stack vertically
		// instead of pairing into three rows of two.
		data.horizontalSpan = 2;
		ignoreEOLComments.setLayoutData(data);

		ignoreBlockComments = new Button(parent, SWT.CHECK);
		ignoreBlockComments.setText("Ignore block comments");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		ignoreBlockComments.setLayoutData(data);

		ignoreImportStatements = new Button(parent, SWT.CHECK);
		ignoreImportStatements.setText("Ignore import statements");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		ignoreImportStatements.setLayoutData(data);

		ignoreReturnTags = new Button(parent, SWT.CHECK);
		ignoreReturnTags.setText("Ignore @return tags");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		ignoreReturnTags.setLayoutData(data);

		ignoreSeeTags = new Button(parent, SWT.CHECK);
		ignoreSeeTags.setText("Ignore @see tags");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		ignoreSeeTags.setLayoutData(data);

		ignoreThrowsTags = new Button(parent, SWT.CHECK);
		ignoreThrowsTags.setText("Ignore @throws (and @exception) tags");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		ignoreThrowsTags.setLayoutData(data);
	}

	public void fillEditor(AuditRule rule)
	{
		super.fillEditor(rule);

		// A rule of another type leaves all eight widgets unchanged.
		if (rule instanceof LineLengthAuditRule)
		{
			LineLengthAuditRule	tempRule;

			tempRule = (LineLengthAuditRule)rule;
			maxLineLength.setText(Integer.toString(tempRule.getMaxLineLength()));
			charsPerTab.setText(Integer.toString(tempRule.getCharsPerTab()));

			ignoreEOLComments.setSelection(tempRule.getIgnoreEOLComments());
			ignoreBlockComments.setSelection(tempRule.getIgnoreBlockComments());
			ignoreImportStatements.setSelection(tempRule.getIgnoreImportStatements());
			ignoreReturnTags.setSelection(tempRule.getIgnoreReturnTags());
			ignoreSeeTags.setSelection(tempRule.getIgnoreSeeTags());
			ignoreThrowsTags.setSelection(tempRule.getIgnoreThrowsTags());
		}
	}

	public void applyChanges(AuditRule rule)
	{
		super.applyChanges(rule);

		if (rule instanceof LineLengthAuditRule)
		{
			LineLengthAuditRule	tempRule;

			tempRule = (LineLengthAuditRule)rule;
			// Both fields are parsed as decimal ints, in this order; an empty field keeps its
			// current value.
			if (maxLineLength.getText().length() > 0)
				tempRule.setMaxLineLength(Integer.parseInt(maxLineLength.getText()));
			if (charsPerTab.getText().length() > 0)
				tempRule.setCharsPerTab(Integer.parseInt(charsPerTab.getText()));

			// The six flags are always written because a checkbox has no empty state. A rule of
			// another type skips them along with the two numbers.
			tempRule.setIgnoreEOLComments(ignoreEOLComments.getSelection());
			tempRule.setIgnoreBlockComments(ignoreBlockComments.getSelection());
			tempRule.setIgnoreImportStatements(ignoreImportStatements.getSelection());
			tempRule.setIgnoreReturnTags(ignoreReturnTags.getSelection());
			tempRule.setIgnoreSeeTags(ignoreSeeTags.getSelection());
			tempRule.setIgnoreThrowsTags(ignoreThrowsTags.getSelection());
		}
	}

	public void restoreDefaults(AuditRule rule)
	{
		super.restoreDefaults(rule);

		// The defaults are a length of 80 and 4 characters per tab, with only end-of-line comments
		// ignored.
		maxLineLength.setText("80");
		charsPerTab.setText("4");

		ignoreEOLComments.setSelection(true);
		ignoreBlockComments.setSelection(false);
		ignoreImportStatements.setSelection(false);
		ignoreReturnTags.setSelection(false);
		ignoreSeeTags.setSelection(false);
		ignoreThrowsTags.setSelection(false);
	}
}
