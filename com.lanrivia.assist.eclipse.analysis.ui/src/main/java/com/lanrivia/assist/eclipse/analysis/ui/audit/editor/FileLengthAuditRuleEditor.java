/*
 * Builds a panel for a file-length audit rule: a text field for the maximum length and two radio
 * buttons that choose between counting all lines and counting lines of code. createEditor must run
 * before the other methods, which use the widgets it stores. fillEditor maps the rule's length
 * measure code (0 or 1) to the radio pair and its maximum to the text field, applyChanges maps
 * them back, and restoreDefaults resets the widgets to all lines and 2000.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.FileLengthAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference editor for the file length audit rule.
 */
public class FileLengthAuditRuleEditor
    extends BasicAuditRuleEditor
{
  private Button linesMethod;
  private Button linesOfCodeMethod;
  private Text maxFileLength;

  public FileLengthAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    // Two columns let the "Maximum file length" label and its field share a row, which is also why
    // the two-column severity editor is used.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    parent.setLayout(layout);

    createTwoColumnSeverityEditor(parent);

    Label label = new Label(parent, SWT.NONE);
    label.setText("Maximum file length");
    label.setLayoutData(new GridData());

    maxFileLength = new Text(parent, SWT.SINGLE | SWT.BORDER);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    maxFileLength.setLayoutData(data);
    // Every edit to the field goes through VerifyIntegerListener.MUST_BE_POSITIVE before it takes
    // effect.
    maxFileLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

    createLengthMeasurePanel(parent);
  }

  private void createLengthMeasurePanel(Composite parent)
  {
    // The radios get their own composite so they form one radio group, apart from any other radio
    // buttons in the parent.
    Composite panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    panel.setLayout(layout);
    GridData data = new GridData();
    // Spanning both parent columns puts the whole measure group on its own full-width row below
    // the label and field.
    data.horizontalSpan = 2;
    panel.setLayoutData(data);

    Label label = new Label(panel, SWT.NONE);
    label.setText("Measure the number of lines by counting");
    label.setLayoutData(new GridData());

    // Row 1
    linesMethod = new Button(panel, SWT.RADIO);
    linesMethod.setText("all lines");
    data = new GridData();
    data.horizontalIndent = 16;
    linesMethod.setLayoutData(data);

    // Row 2
    linesOfCodeMethod = new Button(panel, SWT.RADIO);
    linesOfCodeMethod.setText("lines of code");
    data = new GridData();
    data.horizontalIndent = 16;
    linesOfCodeMethod.setLayoutData(data);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    if(auditRule instanceof FileLengthAuditRule)
    {
      FileLengthAuditRule rule = (FileLengthAuditRule) auditRule;

      // 0 counts all lines, 1 counts lines of code
      int lengthMeasure = rule.getLengthMeasure();
      // A measure other than 0 or 1, for example 2, leaves both radios cleared.
      linesMethod.setSelection(lengthMeasure == 0);
      linesOfCodeMethod.setSelection(lengthMeasure == 1);
      maxFileLength.setText(Integer.toString(rule.getMaxFileLength()));
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if(auditRule instanceof FileLengthAuditRule)
    {
      FileLengthAuditRule rule = (FileLengthAuditRule) auditRule;

      // Any state where "all lines" is not selected saves 1, including the case where neither
      // radio is selected.
      rule.setLengthMeasure(linesMethod.getSelection() ? 0 : 1);
      // An empty field keeps the current maximum.
      if (maxFileLength.getText().length() > 0)
        rule.setMaxFileLength(Integer.parseInt(maxFileLength.getText()));
    }

  }

  /**
   * Only the widgets are reset; the rule receives these values when applyChanges runs.
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    linesMethod.setSelection(true);
    linesOfCodeMethod.setSelection(false);
    maxFileLength.setText("2000");
  }
}
