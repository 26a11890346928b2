/*
 * Builds and drives the settings form for the variable usage audit rule: six checkboxes in three
 * labelled rows, each row offering parameters and local variables for one kind of finding
 * (declared but unused, assigned but unreferenced, shadowing a field). createEditor must run
 * before fillEditor, applyChanges or restoreDefaults, which all use the checkboxes it creates.
 * fillEditor copies the rule's six flags into the checkboxes and applyChanges writes them back,
 * both only when the rule is a VariableUsageAuditRule and after the superclass has handled the
 * base settings.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.VariableUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VariableUsageAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Button parameterNotUsed;
  protected Button parameterNotReferenced;
  protected Button parameterShadows;
  protected Button variableNotUsed;
  protected Button variableNotReferenced;
  protected Button variableShadows;

  public VariableUsageAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    // Two columns let each heading span the full width while its two checkboxes share the row
    // below it.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    parent.setLayout(layout);

    // The severity editor is asked to span the same two columns as the rest of the form.
    createMultiColumnSeverityEditor(parent, 2);

    Label label = new Label(parent, SWT.NONE);
    label.setText("Report declared but unused:");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    parameterNotUsed = new Button(parent, SWT.CHECK);
    parameterNotUsed.setText("parameters");
    data = new GridData(GridData.FILL_HORIZONTAL);
    // The 18-pixel indent sets the first checkbox of each row in from its heading; the second
    // checkbox in the row is not indented.
    data.horizontalIndent = 18;
    parameterNotUsed.setLayoutData(data);

    variableNotUsed = new Button(parent, SWT.CHECK);
    variableNotUsed.setText("local variables");
    data = new GridData(GridData.FILL_HORIZONTAL);
    variableNotUsed.setLayoutData(data);

    label = new Label(parent, SWT.NONE);
    label.setText("Report assigned but unreferenced:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    parameterNotReferenced = new Button(parent, SWT.CHECK);
    parameterNotReferenced.setText("parameters");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 18;
    parameterNotReferenced.setLayoutData(data);

    variableNotReferenced = new Button(parent, SWT.CHECK);
    variableNotReferenced.setText("local variables");
    data = new GridData(GridData.FILL_HORIZONTAL);
    variableNotReferenced.setLayoutData(data);

    label = new Label(parent, SWT.NONE);
    label.setText("Report shadowing of fields by:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    parameterShadows = new Button(parent, SWT.CHECK);
    parameterShadows.setText("parameters");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 18;
    parameterShadows.setLayoutData(data);

    variableShadows = new Button(parent, SWT.CHECK);
    variableShadows.setText("local variables");
    data = new GridData(GridData.FILL_HORIZONTAL);
    variableShadows.setLayoutData(data);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    if (auditRule instanceof VariableUsageAuditRule)
    {
      VariableUsageAuditRule rule = (VariableUsageAuditRule) auditRule;

      // The shadows checkboxes map to the rule's Shadowed accessors; the other four map to
      // accessors of matching names.
      parameterNotUsed.setSelection(rule.getParameterNotUsed());
      parameterNotReferenced.setSelection(rule.getParameterNotReferenced());
      parameterShadows.setSelection(rule.getParameterShadowed());
      variableNotUsed.setSelection(rule.getVariableNotUsed());
      variableNotReferenced.setSelection(rule.getVariableNotReferenced());
      variableShadows.setSelection(rule.getVariableShadowed());
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if (auditRule instanceof VariableUsageAuditRule)
    {
      VariableUsageAuditRule rule = (VariableUsageAuditRule) auditRule;

      rule.setParameterNotUsed(parameterNotUsed.getSelection());
      rule.setParameterNotReferenced(parameterNotReferenced.getSelection());
      rule.setParameterShadowed(parameterShadows.getSelection());
      rule.setVariableNotUsed(variableNotUsed.getSelection());
      rule.setVariableNotReferenced(variableNotReferenced.getSelection());
      rule.setVariableShadowed(variableShadows.getSelection());
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    // Fixed defaults, set whatever the rule's type: for parameters only shadowing is reported,
    // while for local variables all three kinds are.
    parameterNotUsed.setSelection(false);
    parameterNotReferenced.setSelection(false);
    parameterShadows.setSelection(true);
    variableNotUsed.setSelection(true);
    variableNotReferenced.setSelection(true);
    variableShadows.setSelection(true);
  }
}
