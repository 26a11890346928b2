/*
 * Builds and syncs a settings panel for ImportStyleAuditRule: a severity editor, then two radio
 * buttons choosing explicit or demand imports, with a count row under the explicit choice.
 * createEditor must run first, since fillEditor, applyChanges and restoreDefaults all use the
 * widgets it stores in fields. fillEditor copies the rule into the widgets, applyChanges copies
 * them back, and restoreDefaults resets only the widgets. The count row is enabled only while
 * explicit imports are selected; a listener keeps it in step on user clicks, and direct setEnabled
 * calls do so when code sets the radios.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ImportStyleAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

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
 * The editor for the ImportStyleAuditRule type.
 * 
 */
public class ImportStyleAuditRuleEditor extends BasicAuditRuleEditor
{
  Button explicitImports;
  Label typeCountPrefix;
  Text typeCount;
  Label typeCountSuffix;
  private Button demandImports;

  public void createEditor(Composite parent)
  {
    GridLayout layout = new GridLayout();
    // Three columns let the prefix label, count field and suffix label share one row, while
    // full-width rows span all three.
    layout.numColumns = 3;
    parent.setLayout(layout);
    createMultiColumnSeverityEditor(parent, 3);

    Label label = new Label(parent, SWT.NONE);
    label.setText("Allow the use of only");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 3;
    label.setLayoutData(data);

    explicitImports = new Button(parent, SWT.RADIO);
    explicitImports.setText("explicit imports (such as \"java.util.List\")");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    data.horizontalSpan = 3;
    explicitImports.setLayoutData(data);
    // The listener sits only on explicitImports, but SWT also notifies a radio button when it is
    // deselected, so reading getSelection covers a click on either radio.
    explicitImports.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        boolean selected = explicitImports.getSelection();
        typeCountPrefix.setEnabled(selected);
        typeCount.setEnabled(selected);
        typeCountSuffix.setEnabled(selected);
      }
    });

    typeCountPrefix = new Label(parent, SWT.NONE);
    typeCountPrefix.setText("unless more than ");
    data = new GridData();
    // This indent is larger than the radios' 16, so the count row sits under the explicit option.
    data.horizontalIndent = 36;
    typeCountPrefix.setLayoutData(data);

    typeCount =
      new Text(parent, SWT.BORDER
                         | SWT.SINGLE
                         | SWT.RIGHT);
    typeCount.addVerifyListener(new VerifyIntegerListener(false, false));
    data = new GridData(GridData.FILL_HORIZONTAL);
    typeCount.setLayoutData(data);

    typeCountSuffix = new Label(parent, SWT.NONE);
    typeCountSuffix.setText(" types (0 to disable)");
    data = new GridData();
    typeCountSuffix.setLayoutData(data);

    demandImports = new Button(parent, SWT.RADIO);
    demandImports.setText("demand imports (such as \"java.util.*\")");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 16;
    data.horizontalSpan = 3;
    demandImports.setLayoutData(data);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    if (auditRule instanceof ImportStyleAuditRule)
    {
      ImportStyleAuditRule rule = (ImportStyleAuditRule)auditRule;
      // Enabling is set here by hand because setSelection sends no selection events, so the radio
      // listener never runs for these calls.
      boolean allowDemand = rule.getAllowDemandImports();
      demandImports.setSelection(allowDemand);
      explicitImports.setSelection(! allowDemand);
      typeCountPrefix.setEnabled(! allowDemand);
      // The count is filled in even when the row is disabled, so it is still there if the user
      // switches back to explicit imports.
      typeCount.setText(Integer.toString(rule.getMinimumTypeCount()));
      typeCount.setEnabled(! allowDemand);
      typeCountSuffix.setEnabled(! allowDemand);
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    if (auditRule instanceof ImportStyleAuditRule)
    {
      ImportStyleAuditRule rule = (ImportStyleAuditRule)auditRule;
      rule.setAllowDemandImports(demandImports.getSelection());
      // The count is parsed whichever radio is selected, so a disabled row still stores its value.
      rule.setMinimumTypeCount(Integer.parseInt(typeCount.getText()));
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    // The defaults are explicit imports with a count of 0, which the suffix label describes as
    // disabled.
    demandImports.setSelection(false);
    explicitImports.setSelection(true);
    typeCountPrefix.setEnabled(true);
    typeCount.setText("0");
    typeCount.setEnabled(true);
    typeCountSuffix.setEnabled(true);
  }
}
