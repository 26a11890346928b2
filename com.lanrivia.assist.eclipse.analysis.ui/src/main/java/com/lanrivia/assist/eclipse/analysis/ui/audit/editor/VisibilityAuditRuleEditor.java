/*
 * Builds and drives the settings form for the visibility audit rule: a severity editor above a
 * group of four checkboxes that say which access levels are allowed. fillEditor and applyChanges
 * copy the four flags between the rule and the checkboxes, and restoreDefaults resets the
 * checkboxes from the rule's own default values. Each of them touches the checkboxes only when the
 * rule is a VisibilityAuditRule, and all need createVisibilitySelector to have run first.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.VisibilityAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class VisibilityAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Button allowsPublic;
  protected Button allowsProtected;
  protected Button allowsPackage;
  protected Button allowsPrivate;

  public VisibilityAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    GridLayout layout = new GridLayout();
    // One column, so the severity editor and the visibility group each take a full row.
    layout.numColumns = 1;
    parent.setLayout(layout);

    createOneColumnSeverityEditor(parent);
    createVisibilitySelector(parent, new GridData(GridData.FILL_HORIZONTAL));
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    fillVisibilitySelector(auditRule);
  }

  /**
   * Takes its layout data from the caller, so the group fits whatever grid the parent uses. Its
   * own two-column grid puts public and package on the first row and protected and private on the
   * second.
   */
  protected void createVisibilitySelector(Composite parent, Object layoutData)
  {
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    group.setText("Allowed Visibilities");
    group.setLayoutData(layoutData);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    group.setLayout(layout);

    allowsPublic = new Button(group, SWT.CHECK);
    allowsPublic.setText("public");
    allowsPublic.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    allowsPackage = new Button(group, SWT.CHECK);
    allowsPackage.setText("package");
    allowsPackage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    allowsProtected = new Button(group, SWT.CHECK);
    allowsProtected.setText("protected");
    allowsProtected.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    allowsPrivate = new Button(group, SWT.CHECK);
    allowsPrivate.setText("private");
    allowsPrivate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  /**
   * Fills only the four checkboxes and leaves the base settings alone; fillEditor calls it after
   * the superclass has filled those.
   */
  public void fillVisibilitySelector(AuditRule auditRule)
  {
    if (auditRule instanceof VisibilityAuditRule)
    {
      VisibilityAuditRule rule = (VisibilityAuditRule) auditRule;

      allowsPublic.setSelection(rule.getAllowsPublicVisibility());
      allowsProtected.setSelection(rule.getAllowsProtectedVisibility());
      allowsPackage.setSelection(rule.getAllowsPackageVisibility());
      allowsPrivate.setSelection(rule.getAllowsPrivateVisibility());
    }
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if (auditRule instanceof VisibilityAuditRule)
    {
      VisibilityAuditRule rule = (VisibilityAuditRule) auditRule;

      rule.setAllowsPublicVisibility(allowsPublic.getSelection());
      rule.setAllowsProtectedVisibility(allowsProtected.getSelection());
      rule.setAllowsPackageVisibility(allowsPackage.getSelection());
      rule.setAllowsPrivateVisibility(allowsPrivate.getSelection());
    }
  }

  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    // The defaults come from the rule's default accessors rather than fixed values, and a rule of
    // another type leaves the checkboxes as they are.
    if (auditRule instanceof VisibilityAuditRule)
    {
      VisibilityAuditRule rule = (VisibilityAuditRule) auditRule;
      allowsPublic.setSelection(rule.getDefaultAllowsPublicVisibility());
      allowsProtected.setSelection(rule.getDefaultAllowsProtectedVisibility());
      allowsPackage.setSelection(rule.getDefaultAllowsPackageVisibility());
      allowsPrivate.setSelection(rule.getDefaultAllowsPrivateVisibility());
    }
  }
}
