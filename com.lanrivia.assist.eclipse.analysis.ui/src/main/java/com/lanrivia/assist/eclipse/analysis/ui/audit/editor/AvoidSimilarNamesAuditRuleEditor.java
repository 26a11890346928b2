/*
 * Edits an AvoidSimilarNamesAuditRule with two groups of four checkboxes for types, methods,
 * fields and variables. The first group is labelled for similarly spelled names and also holds the
 * parent class's name-comparison controls; the second is labelled for plural and singular forms.
 * fillEditor copies the rule's eight flags into the boxes and applyChanges copies them back, each
 * box paired with the getter and setter of the same stem. restoreDefaults sets fixed values
 * without reading the rule. createEditor must run before the other methods, since they use the
 * boxes it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AvoidSimilarNamesAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AvoidSimilarNamesAuditRuleEditor extends NameComparisonAuditRuleEditor
{
  /**
   * The four Case boxes live in the first group and the four Plural boxes in the second.
   */
  protected Button checkTypeCase;
  protected Button checkMethodCase;
  protected Button checkFieldCase;
  protected Button checkVariableCase;
  protected Button checkTypePlural;
  protected Button checkMethodPlural;
  protected Button checkFieldPlural;
  protected Button checkVariablePlural;


  /**
   * Replaces the base layout and adds only the severity row, so this method builds no
   * configuration-parameter editors.
   */
  public void createEditor (Composite parent)
  {
    GridLayout layout = new GridLayout ();
    layout.numColumns = 2;
    parent.setLayout (layout);

    createTwoColumnSeverityEditor (parent);

    // Spans both parent columns, under the severity label and combo.
    Group group = new Group (parent, SWT.SHADOW_ETCHED_IN);
    group.setText ("Find names that are spelled similarly in");
    layout = new GridLayout ();
    layout.numColumns = 2;
    group.setLayout (layout);
    GridData data = new GridData (GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData (data);

    // A four-column inner composite keeps the four checkboxes on one row, leaving the group's own
    // two columns for the name-comparison controls added below.
    Composite comp = new Composite(group, SWT.NONE);
    layout = new GridLayout ();
    layout.numColumns = 4;
    comp.setLayout (layout);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 4;
    comp.setLayoutData(data);

    checkTypeCase = new Button (comp, SWT.CHECK);
    checkTypeCase.setText ("types");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkTypeCase.setLayoutData (data);

    checkMethodCase = new Button (comp, SWT.CHECK);
    checkMethodCase.setText ("methods");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkMethodCase.setLayoutData (data);

    checkFieldCase = new Button (comp, SWT.CHECK);
    checkFieldCase.setText ("fields");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkFieldCase.setLayoutData (data);

    checkVariableCase = new Button (comp, SWT.CHECK);
    checkVariableCase.setText ("variables");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkVariableCase.setLayoutData (data);

    // Places the parent class's name-comparison controls in this same group, after the checkbox
    // row.
    createNameComparisonEditor (group);

    // The second group puts its four checkboxes directly into a four-column grid, with no inner
    // composite.
    group = new Group (parent, SWT.SHADOW_ETCHED_IN);
    group.setText ("Look for both plural and singular forms in");
    layout = new GridLayout ();
    layout.numColumns = 4;
    group.setLayout (layout);
    data = new GridData (GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    group.setLayoutData (data);

    checkTypePlural = new Button (group, SWT.CHECK);
    checkTypePlural.setText ("types");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkTypePlural.setLayoutData (data);

    checkMethodPlural = new Button (group, SWT.CHECK);
    checkMethodPlural.setText ("methods");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkMethodPlural.setLayoutData (data);

    checkFieldPlural = new Button (group, SWT.CHECK);
    checkFieldPlural.setText ("fields");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkFieldPlural.setLayoutData (data);

    checkVariablePlural = new Button (group, SWT.CHECK);
    checkVariablePlural.setText ("variables");
    data = new GridData (GridData.FILL_HORIZONTAL);
    checkVariablePlural.setLayoutData (data);
  }

  /**
   * The base class fills severity first. The boxes change only for an AvoidSimilarNamesAuditRule,
   * so any other rule type leaves them as they were.
   */
  public void fillEditor (AuditRule auditRule)
  {
    super.fillEditor (auditRule);

    if (auditRule instanceof AvoidSimilarNamesAuditRule)
    {
      AvoidSimilarNamesAuditRule rule = (AvoidSimilarNamesAuditRule)auditRule;

      checkTypeCase.setSelection (rule.getCheckTypeCase ());
      checkMethodCase.setSelection (rule.getCheckMethodCase ());
      checkFieldCase.setSelection (rule.getCheckFieldCase ());
      checkVariableCase.setSelection (rule.getCheckVariableCase ());
      checkTypePlural.setSelection (rule.getCheckTypePlural ());
      checkMethodPlural.setSelection (rule.getCheckMethodPlural ());
      checkFieldPlural.setSelection (rule.getCheckFieldPlural ());
      checkVariablePlural.setSelection (rule.getCheckVariablePlural ());
    }
  }

  /**
   * Mirrors fillEditor: after the base class writes severity, each box's state is written to the
   * setter of the same stem, and other rule types get only the base handling.
   */
  public void applyChanges (AuditRule auditRule)
  {
    super.applyChanges (auditRule);

    if (auditRule instanceof AvoidSimilarNamesAuditRule)
    {
      AvoidSimilarNamesAuditRule rule = (AvoidSimilarNamesAuditRule)auditRule;

      rule.setCheckTypeCase (checkTypeCase.getSelection ());
      rule.setCheckMethodCase (checkMethodCase.getSelection ());
      rule.setCheckFieldCase (checkFieldCase.getSelection ());
      rule.setCheckVariableCase (checkVariableCase.getSelection ());
      rule.setCheckTypePlural (checkTypePlural.getSelection ());
      rule.setCheckMethodPlural (checkMethodPlural.getSelection ());
      rule.setCheckFieldPlural (checkFieldPlural.getSelection ());
      rule.setCheckVariablePlural (checkVariablePlural.getSelection ());
    }
  }

  /**
   * Unlike fill and apply, this sets the boxes without a type check or any read of the rule. Every
   * box becomes checked except the variables box in the plural group, which is cleared.
   */
  public void restoreDefaults (AuditRule auditRule)
  {
    super.restoreDefaults (auditRule);

    checkTypeCase.setSelection (true);
    checkMethodCase.setSelection (true);
    checkFieldCase.setSelection (true);
    checkVariableCase.setSelection (true);
    checkTypePlural.setSelection (true);
    checkMethodPlural.setSelection (true);
    checkFieldPlural.setSelection (true);
    checkVariablePlural.setSelection (false);
  }
}
