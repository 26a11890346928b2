/*
 * Builds an SWT form of check boxes, one for each redundant modifier an interface member may
 * carry, and copies them to and from an ObsoleteModifierUsageAuditRule. createEditor creates the
 * widgets and must run before the other methods: one box for abstract on the interface itself,
 * then three indented panels for field, method and nested-type modifiers. fillEditor copies the
 * rule's flags into the boxes and applyChanges copies them back one-to-one, both only when the
 * rule has the matching type. Each of those methods, like restoreDefaults, first calls the
 * BasicAuditRuleEditor version so the severity controls stay in step. restoreDefaults checks all
 * eight boxes.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ObsoleteModifierUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Each check box field matches exactly one getDisallow and setDisallow pair on the rule. A checked
 * box means that modifier is reported; there is no inversion, unlike the exception boxes in other
 * editors.
 */
public class ObsoleteModifierUsageAuditRuleEditor extends BasicAuditRuleEditor
{
  /**
   * Widget fields, null until createEditor builds them. Three are created directly in createEditor
   * and the other five inside the helper panel methods.
   */
  protected Button disallowAbstractInterface;
  protected Button disallowPublicInterfaceField;
  protected Button disallowStaticInterfaceField;
  protected Button disallowFinalInterfaceField;
  protected Button disallowPublicInterfaceMethod;
  protected Button disallowAbstractInterfaceMethod;
  protected Button disallowPublicTypeNestedInInterface;
  protected Button disallowStaticTypeNestedInInterface;

  /**
   * Creates the GUI for the editor in the given composite
   * @param parent the Composite that is to be the parent of the editor
   */
  public void createEditor(Composite parent)
  {
    // A single column stacks each heading label above its options, in creation order. createEditor
    // calls the panel builders, which assign five of the fields, so fillEditor must not run before
    // createEditor.
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    parent.setLayout(layout);

    // Severity group
    createOneColumnSeverityEditor(parent);

    Label label;

    label = new Label(parent, SWT.NONE);
    label.setText("Disallow the following modifiers for interfaces:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // This box sits directly in the parent rather than in a panel. The 18 pixel indent roughly
    // matches the boxes inside panels, which sit at the 14 pixel panel indent plus the panel's
    // default GridLayout margin.
    disallowAbstractInterface = new Button(parent, SWT.CHECK);
    disallowAbstractInterface.setText("abstract");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 18;
    disallowAbstractInterface.setLayoutData(data);

    label = new Label(parent, SWT.NONE);
    label.setText("Disallow the following modifiers for fields defined in interfaces:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createFieldModifiersPanel(parent);

    label = new Label(parent, SWT.NONE);
    label.setText("Disallow the following modifiers for methods defined in interfaces:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createMethodModifiersPanel(parent);

    label = new Label(parent, SWT.NONE);
    label.setText("Disallow the following modifiers for types nested in interfaces:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createTypeNestedInInterfaceModifiersPanel(parent);
  }

  /**
   * Populates the editor GUI with the given audit rule
   * @param auditRule the audit rule being displayed in the editor
   */
  public void fillEditor(AuditRule auditRule)
  {
    // Severity is filled first whatever the rule type; the check boxes change only when the type
    // matches below.
    super.fillEditor(auditRule);

    // For a rule of another type, the boxes keep the values of the previously shown rule.
    if (auditRule instanceof ObsoleteModifierUsageAuditRule)
    {
      ObsoleteModifierUsageAuditRule rule = (ObsoleteModifierUsageAuditRule) auditRule;
      disallowAbstractInterface.setSelection(rule.getDisallowAbstractInterface());
      disallowPublicInterfaceField.setSelection(rule.getDisallowPublicInterfaceField());
      disallowStaticInterfaceField.setSelection(rule.getDisallowStaticInterfaceField());
      disallowFinalInterfaceField.setSelection(rule.getDisallowFinalInterfaceField());
      disallowPublicInterfaceMethod.setSelection(rule.getDisallowPublicInterfaceMethod());
      disallowAbstractInterfaceMethod.setSelection(rule.getDisallowAbstractInterfaceMethod());
      disallowPublicTypeNestedInInterface.setSelection(rule.getDisallowPublicTypeNestedInInterface());
      disallowStaticTypeNestedInInterface.setSelection(rule.getDisallowStaticTypeNestedInInterface());
    }
  }

  /**
   * Three equal columns hold public, static and final on one row. The later panels reuse the same
   * column count and indent, so their boxes line up under these.
   */
  protected void createFieldModifiersPanel(Composite parent)
  {
    Composite panel;
    GridLayout layout;
    GridData data;

    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = true;
    panel.setLayout(layout);

    disallowPublicInterfaceField = new Button(panel, SWT.CHECK);
    disallowPublicInterfaceField.setText("public");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowPublicInterfaceField.setLayoutData(data);

    disallowStaticInterfaceField = new Button(panel, SWT.CHECK);
    disallowStaticInterfaceField.setText("static");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowStaticInterfaceField.setLayoutData(data);

    disallowFinalInterfaceField = new Button(panel, SWT.CHECK);
    disallowFinalInterfaceField.setText("final");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowFinalInterfaceField.setLayoutData(data);
  }

  /**
   * Only two boxes are placed in three equal columns. The third cell stays empty so public and
   * abstract align with the field panel's first two columns.
   */
  protected void createMethodModifiersPanel(Composite parent)
  {
    Composite panel;
    GridLayout layout;
    GridData data;

    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = true;
    panel.setLayout(layout);

    disallowPublicInterfaceMethod = new Button(panel, SWT.CHECK);
    disallowPublicInterfaceMethod.setText("public");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowPublicInterfaceMethod.setLayoutData(data);

    disallowAbstractInterfaceMethod = new Button(panel, SWT.CHECK);
    disallowAbstractInterfaceMethod.setText("abstract");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowAbstractInterfaceMethod.setLayoutData(data);
  }

  /**
   * Same three-column layout as the method panel: public and static take the first two cells and
   * the third stays empty.
   */
  protected void createTypeNestedInInterfaceModifiersPanel(Composite parent)
  {
    Composite panel;
    GridLayout layout;
    GridData data;

    panel = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 14;
    panel.setLayoutData(data);
    layout = new GridLayout();
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = true;
    panel.setLayout(layout);

    disallowPublicTypeNestedInInterface = new Button(panel, SWT.CHECK);
    disallowPublicTypeNestedInInterface.setText("public");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowPublicTypeNestedInInterface.setLayoutData(data);

    disallowStaticTypeNestedInInterface = new Button(panel, SWT.CHECK);
    disallowStaticTypeNestedInInterface.setText("static");
    data = new GridData(GridData.FILL_HORIZONTAL);
    disallowStaticTypeNestedInInterface.setLayoutData(data);
  }

  /**
   * Updates the given audit rule with the current values shown in the editor.
   * @param auditRule the audit rule to update
   */
  public void applyChanges(AuditRule auditRule)
  {
    // Writes each box straight to its rule flag; severity is saved first by the base class.
    super.applyChanges(auditRule);

    if (auditRule instanceof ObsoleteModifierUsageAuditRule)
    {
      ObsoleteModifierUsageAuditRule rule = (ObsoleteModifierUsageAuditRule) auditRule;
      rule.setDisallowAbstractInterface(disallowAbstractInterface.getSelection());
      rule.setDisallowPublicInterfaceField(disallowPublicInterfaceField.getSelection());
      rule.setDisallowStaticInterfaceField(disallowStaticInterfaceField.getSelection());
      rule.setDisallowFinalInterfaceField(disallowFinalInterfaceField.getSelection());
      rule.setDisallowPublicInterfaceMethod(disallowPublicInterfaceMethod.getSelection());
      rule.setDisallowAbstractInterfaceMethod(disallowAbstractInterfaceMethod.getSelection());
      rule.setDisallowPublicTypeNestedInInterface(disallowPublicTypeNestedInInterface.getSelection());
      rule.setDisallowStaticTypeNestedInInterface(disallowStaticTypeNestedInInterface.getSelection());
    }
  }

  /**
   * Sets the editor to the default values for the given audit rule
   * @param auditRule the audit rule at issue
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    // Defaults are fixed: every modifier is disallowed. The rule argument is used only by the base
    // class call for severity.
    super.restoreDefaults(auditRule);

    disallowAbstractInterface.setSelection(true);
    disallowPublicInterfaceField.setSelection(true);
    disallowStaticInterfaceField.setSelection(true);
    disallowFinalInterfaceField.setSelection(true);
    disallowPublicInterfaceMethod.setSelection(true);
    disallowAbstractInterfaceMethod.setSelection(true);
    disallowPublicTypeNestedInInterface.setSelection(true);
    disallowStaticTypeNestedInInterface.setSelection(true);
  }
}
