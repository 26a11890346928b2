/*
 * Provides the settings panel for a MissingBlockAuditRule. Below the base editor's severity
 * controls, it lays out in one column four check boxes for the statement kinds (do, for, if,
 * while) that must use a block, followed by five check boxes for cases to ignore. Each box maps
 * one-to-one to a getter and setter pair on the rule, and fillEditor, applyChanges and
 * restoreDefaults walk the same nine boxes in the same order. The fields are null until
 * createEditor runs, so it must precede the other methods. Every method calls the superclass
 * first, so the shared severity setting is handled before the block options.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.MissingBlockAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Editor for configuring types of <code>MissingBlockAuditRule</code>s.
 */
public class MissingBlockAuditRuleEditor
    extends BasicAuditRuleEditor
{

	/**
	 * Nine check boxes: the first four sit under the "Require" heading and the last five under the
	 * "But ignore" heading.
	 */
	private Button requiredForDo;
	private Button requiredForFor;
	private Button requiredForIf;
	private Button requiredForWhile;
	private Button ignoreSingleStatementsOnSameLine;
	private Button ignoreReturnOnNextLine;
	private Button ignoreThrowOnNextLine;
	private Button ignoreBreakOnNextLine;
	private Button ignoreContinueOnNextLine;

	public void createEditor(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		createOneColumnSeverityEditor( parent );

		// The headings are plain labels with no field and are never read back.
		Label label = new Label( parent, SWT.NONE );
		label.setText( "Require the use of a block with:" );
		label.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		requiredForDo = new Button( parent, SWT.CHECK );
		requiredForDo.setText( "do statements" );
		// Each box gets a fresh GridData because SWT layout data must not be shared between
		// controls; the 18-pixel indent nests the box under the heading above it.
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		requiredForDo.setLayoutData( data );

		requiredForFor = new Button( parent, SWT.CHECK );
		requiredForFor.setText( "for statements" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		requiredForFor.setLayoutData( data );

		requiredForIf = new Button( parent, SWT.CHECK );
		requiredForIf.setText( "if statements" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		requiredForIf.setLayoutData( data );

		requiredForWhile = new Button( parent, SWT.CHECK );
		requiredForWhile.setText( "while statements" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		requiredForWhile.setLayoutData( data );

		label = new Label( parent, SWT.NONE );
		label.setText( "But ignore cases where there is" );
		label.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		// Five exemptions follow, each stored as a separate flag on the rule.
		ignoreSingleStatementsOnSameLine = new Button( parent, SWT.CHECK );
		ignoreSingleStatementsOnSameLine.setText( "a single statement on the same line" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		ignoreSingleStatementsOnSameLine.setLayoutData( data );

		ignoreReturnOnNextLine = new Button( parent, SWT.CHECK );
		ignoreReturnOnNextLine.setText( "a return statement on next line" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		ignoreReturnOnNextLine.setLayoutData( data );

		ignoreThrowOnNextLine = new Button( parent, SWT.CHECK );
		ignoreThrowOnNextLine.setText( "a throw statement on next line" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		ignoreThrowOnNextLine.setLayoutData( data );

		ignoreBreakOnNextLine = new Button( parent, SWT.CHECK );
		ignoreBreakOnNextLine.setText( "a break statement on next line" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		ignoreBreakOnNextLine.setLayoutData( data );

		ignoreContinueOnNextLine = new Button( parent, SWT.CHECK );
		ignoreContinueOnNextLine.setText( "a continue statement on next line" );
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 18;
		ignoreContinueOnNextLine.setLayoutData( data );

	}

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		// For any other rule type only the base editor's part is filled, and the nine boxes keep
		// whatever they showed.
		if (auditRule instanceof MissingBlockAuditRule) {
			MissingBlockAuditRule rule = (MissingBlockAuditRule) auditRule;
			requiredForDo.setSelection(rule.getRequiredForDo());
			requiredForFor.setSelection(rule.getRequiredForFor());
			requiredForIf.setSelection(rule.getRequiredForIf());
			requiredForWhile.setSelection(rule.getRequiredForWhile());
			ignoreSingleStatementsOnSameLine.setSelection(rule.getIgnoreSingleStatementsOnSameLine());
			ignoreReturnOnNextLine.setSelection(rule.getIgnoreReturnOnNextLine());
			ignoreThrowOnNextLine.setSelection(rule.getIgnoreThrowOnNextLine());
			ignoreBreakOnNextLine.setSelection(rule.getIgnoreBreakOnNextLine());
			ignoreContinueOnNextLine.setSelection(rule.getIgnoreContinueOnNextLine());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		// The same type check guards the write, so for another rule type only the superclass's
		// settings are applied.
		if (auditRule instanceof MissingBlockAuditRule) {
			MissingBlockAuditRule rule = (MissingBlockAuditRule) auditRule;
			rule.setRequiredForDo(requiredForDo.getSelection());
			rule.setRequiredForFor(requiredForFor.getSelection());
			rule.setRequiredForIf(requiredForIf.getSelection());
			rule.setRequiredForWhile(requiredForWhile.getSelection());
			rule.setIgnoreSingleStatementsOnSameLine(ignoreSingleStatementsOnSameLine.getSelection());
			rule.setIgnoreReturnOnNextLine(ignoreReturnOnNextLine.getSelection());
			rule.setIgnoreThrowOnNextLine(ignoreThrowOnNextLine.getSelection());
			rule.setIgnoreBreakOnNextLine(ignoreBreakOnNextLine.getSelection());
			rule.setIgnoreContinueOnNextLine(ignoreContinueOnNextLine.getSelection());
		}
	}

	@Override
	public void restoreDefaults( AuditRule auditRule ) {
		super.restoreDefaults( auditRule );
		// The defaults require blocks for all four statement kinds, ignore single statements on
		// the same line, and ignore none of the next-line cases; nothing reaches the rule until
		// applyChanges.
		requiredForDo.setSelection(true);
		requiredForFor.setSelection(true);
		requiredForIf.setSelection(true);
		requiredForWhile.setSelection(true);
		ignoreSingleStatementsOnSameLine.setSelection(true);
		ignoreReturnOnNextLine.setSelection(false);
		ignoreThrowOnNextLine.setSelection(false);
		ignoreBreakOnNextLine.setSelection(false);
		ignoreContinueOnNextLine.setSelection(false);
	}

}
