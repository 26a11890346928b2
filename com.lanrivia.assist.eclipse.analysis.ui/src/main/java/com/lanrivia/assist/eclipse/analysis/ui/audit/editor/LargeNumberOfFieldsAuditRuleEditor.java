/*
 * Edits two settings of a LargeNumberOfFieldsAuditRule: the field limit, entered as text, and
 * whether static final fields are counted, both placed under the severity editor. createEditor
 * builds the widgets and must run before the others. fillEditor copies the rule into them,
 * applyChanges copies them back, and restoreDefaults sets 10 and a ticked box in the widgets only.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LargeNumberOfFieldsAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for the LargeNumberOfFieldsAuditRule type.
 * 
 */
public class LargeNumberOfFieldsAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Text maxFields;
  protected Button includeStaticFinalFields;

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
    label.setText("Maximum number of fields");
    label.setLayoutData(new GridData());

    maxFields =
      new Text(parent, SWT.BORDER | SWT.SINGLE);
    maxFields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The verify listener can reject an edit before it reaches the field.
    maxFields.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

    includeStaticFinalFields = new Button(parent, SWT.CHECK);
    includeStaticFinalFields.setText("Include static final fields in the field count");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    // Spanning both columns puts the check box on its own row below the label and field.
    data.horizontalSpan = 2;
    includeStaticFinalFields.setLayoutData(data);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    if (auditRule instanceof LargeNumberOfFieldsAuditRule)
    {
      LargeNumberOfFieldsAuditRule rule = (LargeNumberOfFieldsAuditRule)auditRule;
      maxFields.setText(Integer.toString(rule.getMaxFieldCount()));
      includeStaticFinalFields.setSelection(rule.getIncludeStaticFinalFields());
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    if (auditRule instanceof LargeNumberOfFieldsAuditRule)
    {
      LargeNumberOfFieldsAuditRule rule = (LargeNumberOfFieldsAuditRule)auditRule;
      // An empty field is left unapplied, which keeps the rule's old limit and avoids parsing "".
      // The check box is applied either way, so clearing the field and unticking the box changes
      // only the static final setting.
      if (maxFields.getText().length() > 0)
        rule.setMaxFieldCount(Integer.parseInt(maxFields.getText()));
      rule.setIncludeStaticFinalFields(includeStaticFinalFields.getSelection());
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    maxFields.setText("10");
    includeStaticFinalFields.setSelection(true);
  }
}
