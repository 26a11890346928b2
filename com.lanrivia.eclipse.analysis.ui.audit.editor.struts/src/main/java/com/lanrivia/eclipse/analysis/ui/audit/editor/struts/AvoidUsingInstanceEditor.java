/*
 * Builds a settings panel for the instance-fields audit rule: a severity editor above one
 * checkbox, which fillEditor loads from the rule's ignore-final flag and applyChanges writes back
 * to it.
 */
package com.lanrivia.eclipse.analysis.ui.audit.editor.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.analysis.audit.rule.struts.AvoidUsingInstanceFieldsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for the AvoidUsingInstanceFieldsAuditRule.
 */
public class AvoidUsingInstanceEditor extends BasicAuditRuleEditor {
  /**
   * Created in createEditor and null until then, so fillEditor, applyChanges and restoreDefaults
   * must run after createEditor.
   */
  protected Button checkFinal;
  
  
  public void createEditor(Composite parent) {
    parent.setLayout(new GridLayout());
    
    // One column keeps the severity controls stacked above the checkbox in the single-column grid.
    createMultiColumnSeverityEditor(parent, 1);
    
    checkFinal = new Button(parent, SWT.CHECK);
    checkFinal.setText("Don't flag final variables");
    checkFinal.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)
    );
  }
  /** {@inheritDoc} */
  @Override()
	public void fillEditor(AuditRule auditRule) {
  	super.fillEditor(auditRule);

		// For any other rule type the checkbox keeps its previous state.
		if (auditRule instanceof AvoidUsingInstanceFieldsAuditRule) {
			AvoidUsingInstanceFieldsAuditRule rule = (AvoidUsingInstanceFieldsAuditRule) auditRule;
      checkFinal.setSelection(rule.getIgnoreFinal());
    }

  }

  /** {@inheritDoc} */
  @Override()
	public void applyChanges(AuditRule auditRule) {
  	super.applyChanges(auditRule);

		if (auditRule instanceof AvoidUsingInstanceFieldsAuditRule) {
			AvoidUsingInstanceFieldsAuditRule rule = (AvoidUsingInstanceFieldsAuditRule) auditRule;
			rule.setIgnoreFinal(checkFinal.getSelection());
    }

  }

  /** {@inheritDoc} */
  @Override()
  public void restoreDefaults(AuditRule auditRule) {
    super.restoreDefaults(auditRule);
    // The default is checked, meaning final fields are not flagged.
    checkFinal.setSelection(true); 
  }

}
