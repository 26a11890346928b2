/*
 * Lets the user edit a JUnitChecksAuditRule: below the shared severity editor, three check boxes
 * each mirror one boolean of the rule. createEditor builds them and must run before the other
 * methods. fillEditor and applyChanges first delegate to the base class, then copy each box to or
 * from the matching getter or setter, and restoreDefaults ticks all three.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JUnitChecksAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The editor for the JUnitChecksAuditRule type.
 * 
 */
public class JUnitChecksAuditRuleEditor extends BasicAuditRuleEditor
{
  /**
   * The three boxes map one-to-one onto getCheckSuite/setCheckSuite, getCheckSetUp/setCheckSetUp
   * and getCheckTearDown/setCheckTearDown.
   */
  protected Button checkSuite;
  protected Button checkSetUp;
  protected Button checkTearDown;

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
   */
  public void createEditor(Composite parent)
  {
    GridLayout layout = new GridLayout();
    // Two columns go with createTwoColumnSeverityEditor, and each check box spans both so it gets
    // a row to itself.
    layout.numColumns = 2;
    parent.setLayout(layout);
    createTwoColumnSeverityEditor(parent);

    checkSuite = new Button(parent, SWT.CHECK);
    checkSuite.setText("public static void suite()");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    checkSuite.setLayoutData(data);

    checkSetUp = new Button(parent, SWT.CHECK);
    checkSetUp.setText("protected void setUp()");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    checkSetUp.setLayoutData(data);

    checkTearDown = new Button(parent, SWT.CHECK);
    checkTearDown.setText("protected void tearDown()");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    checkTearDown.setLayoutData(data);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#fillEditor(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
   */
  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    // For any other rule type only the base fields are filled, and the check boxes keep whatever
    // state they had.
    if (auditRule instanceof JUnitChecksAuditRule)
    {
      JUnitChecksAuditRule rule = (JUnitChecksAuditRule)auditRule;
      checkSuite.setSelection(rule.getCheckSuite());
      checkSetUp.setSelection(rule.getCheckSetUp());
      checkTearDown.setSelection(rule.getCheckTearDown());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
   */
  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    // Other rule types get only the base class changes, and the boxes are not read.
    if (auditRule instanceof JUnitChecksAuditRule)
    {
      JUnitChecksAuditRule rule = (JUnitChecksAuditRule)auditRule;
      rule.setCheckSuite(checkSuite.getSelection());
      rule.setCheckSetUp(checkSetUp.getSelection());
      rule.setCheckTearDown(checkTearDown.getSelection());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    // Unlike fill and apply, this resets the boxes whatever the rule type; the boxes reach the
    // rule only through a later applyChanges.
    checkSuite.setSelection(true);
    checkSetUp.setSelection(true);
    checkTearDown.setSelection(true);
  }
}
