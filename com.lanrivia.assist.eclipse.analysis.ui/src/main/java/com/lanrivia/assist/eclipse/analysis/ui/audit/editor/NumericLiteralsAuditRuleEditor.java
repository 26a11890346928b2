/*
 * Builds an SWT form for the numeric literals rule: four check boxes for contexts where literals
 * are allowed, and an editable list of literal strings that are always allowed. createEditor must
 * run first, because it creates the widgets that fillEditor, applyChanges and restoreDefaults use.
 * The list is the only store of literals between loading and saving: fillEditor copies the rule's
 * array into it, the Add and Remove buttons change it, and applyChanges writes its items back in
 * display order.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NumericLiteralsAuditRule;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * The Numeric Literals Audit rule editor.
 */
public class NumericLiteralsAuditRuleEditor extends BasicAuditRuleEditor
{
  private Button allowInConstants;
  private Button allowInFor;
  private Button allowInWhile;
  private Button allowInArrayAccess;
  /**
   * Unlike the other widgets, this field has package access rather than private.
   */
  List valueList;
  private Button addValueButton;
  private Button removeValueButton;

  /**
   * Creates the GUI for the editor in the given composite
   * @param parent the Composite that is to be the parent of the editor
   */
  public void createEditor(Composite parent)
  {
    // Three columns: the check boxes and label span all three. Below them, the list fills two
    // columns and two rows, and the Add and Remove buttons stack in the third column.
    GridLayout layout = new GridLayout();
    layout.numColumns=3;
    parent.setLayout(layout);
    
    // Severity group
    createMultiColumnSeverityEditor(parent, 3);
    
    GridData data;
    
    allowInConstants = new Button(parent, SWT.CHECK);
    allowInConstants.setText("Allow in static final field initializers");
    data = new GridData();
    data.horizontalSpan = 3;
    allowInConstants.setLayoutData(data);
    
    allowInFor = new Button(parent, SWT.CHECK);
    allowInFor.setText("Allow in for statements");
    data = new GridData();
    data.horizontalSpan = 3;
    allowInFor.setLayoutData(data);
    
    allowInWhile = new Button(parent, SWT.CHECK);
    allowInWhile.setText("Allow in while statements");
    data = new GridData();
    data.horizontalSpan = 3;
    allowInWhile.setLayoutData(data);
    
    allowInArrayAccess = new Button(parent, SWT.CHECK);
    allowInArrayAccess.setText("Allow in array access");
    data = new GridData();
    data.horizontalSpan = 3;
    allowInArrayAccess.setLayoutData(data);
    
    Label label = new Label(parent, SWT.NONE);
    label.setText("Allowed numeric literals:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 3;
    label.setLayoutData(data);
    
    valueList = new List(parent, SWT.MULTI | SWT.BORDER);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    data.verticalSpan = 2;
    data.horizontalIndent = 16;
    data.widthHint = 100;
    data.heightHint = 100;
    valueList.setLayoutData(data);
    
    addValueButton = new Button(parent, SWT.PUSH);
    addValueButton.setText("Add...");
    addValueButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    addValueButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // The dialog has no initial value and no validator, so nothing checks that the text is a
        // number or is new; duplicates and arbitrary text can be added.
        InputDialog dialog = new InputDialog(valueList.getShell(), 
        "Add Numeric Literal", 
        "Enter the numeric literal that is to be allowed:", 
        null, 
        null);
        dialog.open();
        String result = dialog.getValue();
        // A null value, as returned when the dialog is cancelled, adds nothing.
        if (result!=null) {
          valueList.add(result);
        }
      }
    });
    
    removeValueButton = new Button(parent, SWT.PUSH);
    removeValueButton.setText("Remove");
    removeValueButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
    removeValueButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Items are removed by their text, and SWT's List.remove(String) removes the first item
        // equal to each selected string.
        String[] selectedNames = valueList.getSelection();
        for(int i = 0; i < selectedNames.length; i++) {
          valueList.remove(selectedNames[i]);
        }
      }
    });
  }

  /**
   * Populates the editor GUI with the given audit rule
   * @param auditRule the audit rule being displayed in the editor
   */
  public void fillEditor(AuditRule auditRule)
  {
    // fill the severity editor
    super.fillEditor(auditRule);
    
    // The list is cleared before the type check, so a rule of another type leaves an empty list
    // while the check boxes keep their previous state.
    valueList.removeAll();
    
    if (auditRule instanceof NumericLiteralsAuditRule)
    {
      NumericLiteralsAuditRule rule = (NumericLiteralsAuditRule) auditRule;
      
      allowInConstants.setSelection(rule.getAllowInConstants());
      allowInFor.setSelection(rule.getAllowInFor());
      allowInWhile.setSelection(rule.getAllowInWhile());
      allowInArrayAccess.setSelection(rule.getAllowInArrayAccess());
      String[] allowedValues = rule.getAllowedLiterals();
      for(int i = 0; i < allowedValues.length; i++) {
        valueList.add(allowedValues[i]);
      }
    }
  }

  /**
   * Updates the given audit rule with the current values shown in the editor.
   * @param auditRule the audit rule to update
   */
  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if (auditRule instanceof NumericLiteralsAuditRule)
    {
      NumericLiteralsAuditRule rule = (NumericLiteralsAuditRule) auditRule;
      
      rule.setAllowInConstants(allowInConstants.getSelection());
      rule.setAllowInFor(allowInFor.getSelection());
      rule.setAllowInWhile(allowInWhile.getSelection());
      rule.setAllowInArrayAccess(allowInArrayAccess.getSelection());
      // Writes the list items back in their displayed order, replacing the rule's previous
      // literals; an empty list writes an empty array.
      rule.setAllowedLiterals(valueList.getItems());
    }
  }

  /**
   * Sets the editor to the default values for the given audit rule
   * @param auditRule the audit rule at issue
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    // By default only static final initializers are allowed, and the list holds -1, 0 and 1. These
    // fixed values do not depend on the rule that is passed in.
    allowInConstants.setSelection(true);
    allowInFor.setSelection(false);
    allowInWhile.setSelection(false);
    allowInArrayAccess.setSelection(false);
    
    valueList.removeAll();
    valueList.add("-1");
    valueList.add("0");
    valueList.add("1");
    removeValueButton.setEnabled(true);
  }
}
