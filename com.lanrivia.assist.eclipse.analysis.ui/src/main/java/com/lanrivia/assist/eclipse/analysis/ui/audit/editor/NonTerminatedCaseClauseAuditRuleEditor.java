/*
 * Builds an SWT form for the non-terminated case clause rule and copies values between its widgets
 * and a NonTerminatedCaseClauseAuditRule. createEditor must run before fillEditor, applyChanges or
 * restoreDefaults, because it creates every widget those methods read and write. Each of those
 * three methods first calls the BasicAuditRuleEditor version, which handles the severity controls.
 * The "Except for" check boxes are stored inverted against the rule's required flags. The comment
 * text field is enabled only while its check box is selected; a listener, fillEditor and
 * restoreDefaults keep the two in step.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NonTerminatedCaseClauseAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The Non-Terminated Case Clause Audit rule editor.
 */
public class NonTerminatedCaseClauseAuditRuleEditor extends BasicAuditRuleEditor
{
  /**
   * Termination check boxes, each mapped to one rule flag of the same name. Like every widget
   * field here, they stay null until createEditor has run.
   */
  protected Button canEndWithBreak;
  protected Button canEndWithContinue;
  protected Button canEndWithReturn;
  protected Button canEndWithThrow;
  protected Button canEndWithComment;
  protected Text terminatingComment;

  /**
   * These flags are inverted: a checked box means the rule's matching required flag is false. For
   * example, checking "empty case clauses" sets requiredForEmptyCases to false.
   */
  protected Button notRequiredForEmptyCases;
  protected Button notRequiredForLastCase;
  protected Button notRequiredForDefaultCase;

  /**
   * Creates the GUI for the editor in the given composite
   * @param parent the Composite that is to be the parent of the editor
   */
  public void createEditor(Composite parent)
  {
    // A single column stacks the severity group, the two heading labels and their two panels
    // vertically, in creation order.
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    parent.setLayout(layout);

    // Severity group
    createOneColumnSeverityEditor(parent);

    Label label;

    label = new Label(parent, SWT.NONE);
    label.setText("Case clauses must be terminated by a");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createTerminationPanel(parent);

    label = new Label(parent, SWT.NONE);
    label.setText("Except for");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createExceptionsPanel(parent);
  }

  /**
   * Populates the editor GUI with the given audit rule
   * @param auditRule the audit rule being displayed in the editor
   */
  public void fillEditor(AuditRule auditRule)
  {
    // fill the severity editor
    super.fillEditor(auditRule);

    // A rule of any other type leaves the widgets showing their previous values; only the severity
    // part is refreshed.
    if (auditRule instanceof NonTerminatedCaseClauseAuditRule)
    {
      NonTerminatedCaseClauseAuditRule rule = (NonTerminatedCaseClauseAuditRule) auditRule;

      canEndWithBreak.setSelection(rule.getCanEndWithBreak());
      canEndWithContinue.setSelection(rule.getCanEndWithContinue());
      canEndWithReturn.setSelection(rule.getCanEndWithReturn());
      canEndWithThrow.setSelection(rule.getCanEndWithThrow());

      canEndWithComment.setSelection(rule.getCanEndWithComment());
      terminatingComment.setText(rule.getTerminatingComment());
      // The text field's enabled state follows the stored flag rather than the check box widget,
      // so the form is consistent even though no selection event fires.
      terminatingComment.setEnabled(rule.getCanEndWithComment());

      // The boxes are negated on the way in, and applyChanges negates them again on the way out,
      // so a load followed by a save keeps the same values.
      notRequiredForEmptyCases.setSelection(! rule.getRequiredForEmptyCases());
      notRequiredForLastCase.setSelection(! rule.getRequiredForLastCase());
      notRequiredForDefaultCase.setSelection(! rule.getRequiredForDefaultCase());
    }
  }

  /**
   * Builds two indented panels under the "terminated by a" label. The first is a two-column grid
   * of statement check boxes, filled row by row: break and return on the first row, continue and
   * throw on the second.
   */
  protected void createTerminationPanel(Composite parent)
  {
    Composite panel;
    GridLayout layout;
    GridData data;

    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    // A 14 pixel indent sets the options visually under their label; the exceptions panel uses the
    // same value.
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = true;
    panel.setLayout(layout);

    canEndWithBreak = new Button(panel, SWT.CHECK);
    canEndWithBreak.setText("break statement");
    canEndWithBreak.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    canEndWithReturn = new Button(panel, SWT.CHECK);
    canEndWithReturn.setText("return statement");
    canEndWithReturn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    canEndWithContinue = new Button(panel, SWT.CHECK);
    canEndWithContinue.setText("continue statement");
    canEndWithContinue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    canEndWithThrow = new Button(panel, SWT.CHECK);
    canEndWithThrow.setText("throw statement");
    canEndWithThrow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The second panel has two columns without equal widths, so the check box keeps its natural
    // width and the text field takes the remaining space.
    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 2;
    panel.setLayout(layout);

    canEndWithComment = new Button(panel, SWT.CHECK);
    canEndWithComment.setText("the comment");
    canEndWithComment.setLayoutData(new GridData());
    // Toggles the text field when the user clicks the box; setSelection calls in code do not reach
    // this listener.
    canEndWithComment.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        terminatingComment.setEnabled(canEndWithComment.getSelection());
      }
    });

    terminatingComment = new Text(panel, SWT.SINGLE | SWT.BORDER);
    terminatingComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  /**
   * Builds the "Except for" panel: three check boxes in two equal columns, so the default case box
   * wraps onto a second row.
   */
  protected void createExceptionsPanel(Composite parent)
  {
    Composite panel;
    GridLayout layout;
    GridData data;

    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = true;
    panel.setLayout(layout);

    notRequiredForEmptyCases = new Button(panel, SWT.CHECK);
    notRequiredForEmptyCases.setText("empty case clauses");
    data = new GridData(GridData.FILL_HORIZONTAL);
    notRequiredForEmptyCases.setLayoutData(data);

    notRequiredForLastCase = new Button(panel, SWT.CHECK);
    notRequiredForLastCase.setText("the last case clause");
    data = new GridData(GridData.FILL_HORIZONTAL);
    notRequiredForLastCase.setLayoutData(data);

    notRequiredForDefaultCase = new Button(panel, SWT.CHECK);
    notRequiredForDefaultCase.setText("the default case clause");
    data = new GridData(GridData.FILL_HORIZONTAL);
    notRequiredForDefaultCase.setLayoutData(data);
  }

  /**
   * Updates the given audit rule with the current values shown in the editor.
   * @param auditRule the audit rule to update
   */
  public void applyChanges(AuditRule auditRule)
  {
    // The comment text is saved even while its field is disabled, so a typed comment survives
    // turning the option off and back on.
    super.applyChanges(auditRule);

    if (auditRule instanceof NonTerminatedCaseClauseAuditRule)
    {
      NonTerminatedCaseClauseAuditRule rule = (NonTerminatedCaseClauseAuditRule) auditRule;
      rule.setCanEndWithBreak(canEndWithBreak.getSelection());
      rule.setCanEndWithContinue(canEndWithContinue.getSelection());
      rule.setCanEndWithReturn(canEndWithReturn.getSelection());
      rule.setCanEndWithThrow(canEndWithThrow.getSelection());
      rule.setCanEndWithComment(canEndWithComment.getSelection());
      rule.setTerminatingComment(terminatingComment.getText());
      // Unchecked exception boxes become required equal to true.
      rule.setRequiredForEmptyCases(! notRequiredForEmptyCases.getSelection());
      rule.setRequiredForLastCase(! notRequiredForLastCase.getSelection());
      rule.setRequiredForDefaultCase(! notRequiredForDefaultCase.getSelection());
    }
  }

  /**
   * Sets the editor to the default values for the given audit rule
   * @param auditRule the audit rule at issue
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    // Defaults are fixed values, not read from the rule: every statement kind terminates, comment
    // termination is off, and all three exceptions are checked.
    super.restoreDefaults(auditRule);

    canEndWithBreak.setSelection(true);
    canEndWithContinue.setSelection(true);
    canEndWithReturn.setSelection(true);
    canEndWithThrow.setSelection(true);

    canEndWithComment.setSelection(false);
    // The default comment text is filled in but disabled, which matches the unchecked "the
    // comment" box.
    terminatingComment.setText("// no break");
    terminatingComment.setEnabled(false);

    notRequiredForEmptyCases.setSelection(true);
    notRequiredForLastCase.setSelection(true);
    notRequiredForDefaultCase.setSelection(true);
  }
}
