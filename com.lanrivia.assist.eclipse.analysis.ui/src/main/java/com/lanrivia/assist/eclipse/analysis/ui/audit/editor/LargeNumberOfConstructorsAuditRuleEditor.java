/*
 * Edits the constructor limit of a LargeNumberOfConstructorsAuditRule through one text field
 * placed under the severity editor. createEditor must run first; fillEditor writes the rule's
 * count into the field as text, applyChanges parses it back, and restoreDefaults puts 10 in the
 * field.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LargeNumberOfConstructorsAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for the LargeNumberOfConstructorsAuditRule type.
 * 
 */
public class LargeNumberOfConstructorsAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Text maxConstructors;

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#createEditor(org.eclipse.swt.widgets.Composite)
   */
  public void createEditor(Composite parent)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    parent.setLayout(layout);
    createTwoColumnSeverityEditor(parent);

    Label label = new Label(parent, SWT.NONE);
    label.setText("Maximum number of constructors");
    label.setLayoutData(new GridData());

    maxConstructors =
      new Text(parent, SWT.BORDER | SWT.SINGLE);
    maxConstructors.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The verify listener is consulted on each edit and can reject it before the text changes.
    maxConstructors.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    if (auditRule instanceof LargeNumberOfConstructorsAuditRule)
    {
      LargeNumberOfConstructorsAuditRule rule =
        (LargeNumberOfConstructorsAuditRule)auditRule;
      maxConstructors.setText(Integer.toString(rule.getMaxConstructorCount()));
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    if (auditRule instanceof LargeNumberOfConstructorsAuditRule)
    {
      LargeNumberOfConstructorsAuditRule rule =
        (LargeNumberOfConstructorsAuditRule)auditRule;
      // An empty field is skipped rather than parsed, since Integer.parseInt("") throws, so the
      // rule keeps its previous count. For example, clearing "10" and applying leaves the rule at
      // 10.
      if (maxConstructors.getText().length() > 0)
        rule.setMaxConstructorCount(Integer.parseInt(maxConstructors.getText()));
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    // Only the field changes here; the rule gets 10 when applyChanges parses it.
    maxConstructors.setText("10");
  }
}
