/*
 * Builds a settings panel of check boxes for an expression-value audit rule and copies those
 * settings between the panel and the rule. createEditor must run first, because fillEditor,
 * applyChanges and restoreDefaults all use the check box fields it creates. fillEditor loads each
 * box from the matching rule getter, applyChanges writes each box back through the matching
 * setter, and restoreDefaults ticks every box. Each of these three methods first hands the call to
 * the superclass, then deals only with this class's boxes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ExpressionValueAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExpressionValueAuditRuleEditor extends BasicAuditRuleEditor
{
  /**
   * Each box pairs with one boolean getter and setter on ExpressionValueAuditRule, and all of them
   * stay null until createEditor runs.
   */
  private Button expressionValueZero;
  private Button expressionValueConstant;
  private Button expressionValueFPInf;
  private Button expressionValueFPNaN;
  private Button expressionValueIntOF;
  private Button expressionValueIntUF;
  private Button expressionValueDivByZero;
  /**
   * This box sits under the "Except for the following" label rather than the "Generate a violation
   * if" label, so it lists an exception rather than a violation condition.
   */
  private Button expressionValueIgnoreLiteralAssign;

  public ExpressionValueAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    // A default GridLayout has one column, so the severity editor, labels and boxes stack one per
    // row.
    parent.setLayout(new GridLayout());

    // Built first so the severity controls sit at the top, and built in the one-column form to
    // match the layout just set.
    createOneColumnSeverityEditor(parent);

    Label label = new Label(parent, SWT.NONE);
    label.setText("Generate a violation if");

    expressionValueZero = new Button(parent, SWT.CHECK);
    expressionValueZero.setText("expression value is zero");
    // FILL_HORIZONTAL stretches the box across the panel, and the 16-pixel indent sets it under
    // its label; a new GridData is made for each control because SWT layout data must not be
    // shared between controls.
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueZero.setLayoutData(data);

    expressionValueConstant = new Button(parent, SWT.CHECK);
    expressionValueConstant.setText("expression value is constant");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueConstant.setLayoutData(data);
    
    expressionValueFPInf = new Button(parent, SWT.CHECK);
    expressionValueFPInf.setText("expression value is floating-point Infinity");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueFPInf.setLayoutData(data);
    
    expressionValueFPNaN = new Button(parent, SWT.CHECK);
    expressionValueFPNaN.setText("expression value is floating-point NaN");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueFPNaN.setLayoutData(data);

    expressionValueIntOF = new Button(parent, SWT.CHECK);
    expressionValueIntOF.setText("expression value is integer overflow");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueIntOF.setLayoutData(data);

    expressionValueIntUF = new Button(parent, SWT.CHECK);
    expressionValueIntUF.setText("expression value is integer underflow");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueIntUF.setLayoutData(data);

    expressionValueDivByZero = new Button(parent, SWT.CHECK);
    expressionValueDivByZero.setText("expression evaluation produces division-by-zero");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueDivByZero.setLayoutData(data);

    label = new Label(parent, SWT.NONE);
    label.setText("Except for the following:");
    
    // Same indent as the condition boxes, so it lines up under the "Except for" label.
    expressionValueIgnoreLiteralAssign = new Button(parent, SWT.CHECK);
    expressionValueIgnoreLiteralAssign.setText("Ignore assignments of literal values");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    expressionValueIgnoreLiteralAssign.setLayoutData(data);

  }

  /**
   * If the rule is not an ExpressionValueAuditRule, only the superclass part is filled and the
   * boxes keep whatever state they already had.
   */
  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    if(auditRule instanceof ExpressionValueAuditRule)
    {
      ExpressionValueAuditRule rule = (ExpressionValueAuditRule) auditRule;

      expressionValueZero.setSelection(rule.getExpressionValueZero());
      expressionValueConstant.setSelection(rule.getExpressionValueConstant());
      expressionValueFPInf.setSelection(rule.getExpressionValueFPInf());
      expressionValueFPNaN.setSelection(rule.getExpressionValueFPNaN());
      expressionValueIntOF.setSelection(rule.getExpressionValueIntOF());
      expressionValueIntUF.setSelection(rule.getExpressionValueIntUF());
      expressionValueDivByZero.setSelection(rule.getExpressionValueDivByZero());
      expressionValueIgnoreLiteralAssign.setSelection(rule.getExpressionValueIgnoreLiteralAssign());
    }
  }

  /**
   * All eight flags are written whether or not the user changed them; a rule of another type gets
   * only the superclass changes.
   */
  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if(auditRule instanceof ExpressionValueAuditRule)
    {
      ExpressionValueAuditRule rule = (ExpressionValueAuditRule) auditRule;

      rule.setExpressionValueZero(expressionValueZero.getSelection());
      rule.setExpressionValueConstant(expressionValueConstant.getSelection());
      rule.setExpressionValueFPInf(expressionValueFPInf.getSelection());
      rule.setExpressionValueFPNaN(expressionValueFPNaN.getSelection());
      rule.setExpressionValueIntOF(expressionValueIntOF.getSelection());
      rule.setExpressionValueIntUF(expressionValueIntUF.getSelection());
      rule.setExpressionValueDivByZero(expressionValueDivByZero.getSelection());
      rule.setExpressionValueIgnoreLiteralAssign(expressionValueIgnoreLiteralAssign.getSelection());
    }
  }

  /**
   * Only the widgets are reset, whatever the rule's type; the rule itself changes only when
   * applyChanges runs later.
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    expressionValueZero.setSelection(true);
    expressionValueConstant.setSelection(true);
    expressionValueFPInf.setSelection(true);
    expressionValueFPNaN.setSelection(true);
    expressionValueIntOF.setSelection(true);
    expressionValueIntUF.setSelection(true);
    expressionValueDivByZero.setSelection(true);
    // The default turns the exception on as well, so literal assignments are ignored after a
    // reset.
    expressionValueIgnoreLiteralAssign.setSelection(true);
  }
}
