package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.WhiteSpaceUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor that can edit the various options for the <code>WhiteSpaceUsageAuditRule</code>.
 */
public class WhiteSpaceUsageAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * These check boxes mirror the rule's flags. The exception is disallowSpacesAtStart, which
	 * holds the inverse of the rule's allowSpaceAtStart.
	 */
	protected Button checkTabs;
	protected Button allowTabsInLiteral;
	protected Button allowTabsAtStart;
	protected Button allowTabsBeforeComment;
	protected Button disallowSpacesAtStart;

	/**
	 * Default Constructor.
	 */
	public WhiteSpaceUsageAuditRuleEditor()
	{
		super();
	}

	/**
	 * Create the editing controls for this editor.
	 *
	 * @param parent  The parent for the controls of this editor.
	 */
	public void createEditor(Composite parent)
	{
		// create a GridLayout that will layout the controls in the parent.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		// One column, matching the single-column GridLayout set just above.
		createMultiColumnSeverityEditor(parent, 1);

		// create a check box that indicates whether tabs should be checked for
		this.checkTabs = new Button(parent, SWT.CHECK);
		this.checkTabs.setText("Disallow the use of tabs except");
		this.checkTabs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener reads the three tab-option fields created below. It runs only on user
		// clicks, which come after createEditor has assigned them.
		this.checkTabs.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// the tab options are only enabled while the check box is selected.
					boolean selected = checkTabs.getSelection();
					allowTabsInLiteral.setEnabled(selected);
					allowTabsAtStart.setEnabled(selected);
					allowTabsBeforeComment.setEnabled(selected);
				}
			} // end SelectionAdapter()
		);
		
		// create a check box that indicates whether tabs in string and character literals should be ignored.
		this.allowTabsInLiteral = new Button(parent, SWT.CHECK);
		this.allowTabsInLiteral.setText("in string and character literals");
		GridData tabOptionLayout = new GridData();
		// A 16 pixel indent shows the tab options as sub-options of checkTabs. Each control gets
		// its own GridData, since SWT layout data must not be shared between controls.
		tabOptionLayout.horizontalIndent = 16;
		this.allowTabsInLiteral.setLayoutData(tabOptionLayout);

		// create a check box that indicates whether tabs at the start of a line should be ignored.
		this.allowTabsAtStart = new Button(parent, SWT.CHECK);
		this.allowTabsAtStart.setText("at the beginning of a line");
		tabOptionLayout = new GridData();
		tabOptionLayout.horizontalIndent = 16;
		this.allowTabsAtStart.setLayoutData(tabOptionLayout);

		// create a check box that indicates whether tabs before comments should be ignored.
		this.allowTabsBeforeComment = new Button(parent, SWT.CHECK);
		this.allowTabsBeforeComment.setText("before end-of-line comments");
		tabOptionLayout = new GridData();
		tabOptionLayout.horizontalIndent = 16;
		this.allowTabsBeforeComment.setLayoutData(tabOptionLayout);

		// create a check box that indicates whether spaces are disallowed at the start of a line.
		this.disallowSpacesAtStart = new Button(parent, SWT.CHECK);
		this.disallowSpacesAtStart.setText("Disallow spaces at the beginning of a line");
		this.disallowSpacesAtStart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Fill the editing controls with information from the audit rule.
	 *
	 * @param auditRule  The audit rule that is used to fill the editor.
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof WhiteSpaceUsageAuditRule)
		{
			WhiteSpaceUsageAuditRule wsuAuditRule = (WhiteSpaceUsageAuditRule) auditRule;
			boolean isCheckingTabs = wsuAuditRule.getCheckTabs();
			this.checkTabs.setSelection(isCheckingTabs);
			this.allowTabsInLiteral.setSelection(wsuAuditRule.getAllowTabsInLiterals());
			this.allowTabsAtStart.setSelection(wsuAuditRule.getAllowTabsAtStart());
			this.allowTabsBeforeComment.setSelection(wsuAuditRule.getAllowTabsBeforeComment());
			// The check box is phrased negatively, so its state is the inverse of
			// allowSpaceAtStart.
			this.disallowSpacesAtStart.setSelection(!wsuAuditRule.getAllowSpaceAtStart());

			// setSelection fires no selection event, so the listener above does not run here and
			// the enabled state is set by hand.
			this.allowTabsInLiteral.setEnabled(isCheckingTabs);
			this.allowTabsAtStart.setEnabled(isCheckingTabs);
			this.allowTabsBeforeComment.setEnabled(isCheckingTabs);
		}
	}

	/**
	 * Update the audit rule to have the values from the editing controls.
	 *
	 * @param auditRule  The audit rule that use to store the changes from the editor.
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof WhiteSpaceUsageAuditRule)
		{
			WhiteSpaceUsageAuditRule wsuAuditRule = (WhiteSpaceUsageAuditRule) auditRule;
			wsuAuditRule.setCheckTabs(this.checkTabs.getSelection());
			wsuAuditRule.setAllowTabsInLiterals(this.allowTabsInLiteral.getSelection());
			wsuAuditRule.setAllowTabsAtStart(this.allowTabsAtStart.getSelection());
			wsuAuditRule.setAllowTabsBeforeComment(this.allowTabsBeforeComment.getSelection());
			// Inverted back, so a checked box stores allowSpaceAtStart as false.
			wsuAuditRule.setAllowSpaceAtStart(!this.disallowSpacesAtStart.getSelection());
		}
	}

	/**
	 * Set the editors controls so that they reflec the default values.
	 *
	 * @param auditRule  The audit rule that is used to get the default values.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		// Only the controls change here; the rule receives these values when applyChanges runs.
		this.checkTabs.setSelection(true);
		this.allowTabsInLiteral.setSelection(true);
		this.allowTabsAtStart.setSelection(true);
		this.allowTabsBeforeComment.setSelection(true);
		this.allowTabsInLiteral.setEnabled(true);
		this.allowTabsAtStart.setEnabled(true);
		this.allowTabsBeforeComment.setEnabled(true);
		this.disallowSpacesAtStart.setSelection(true);
	}
}
