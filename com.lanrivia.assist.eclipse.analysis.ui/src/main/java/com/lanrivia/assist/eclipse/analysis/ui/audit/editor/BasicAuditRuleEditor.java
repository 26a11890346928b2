/*
 * Base editor for audit rules: a read-only severity combo with three labels, plus one
 * ConfigurationEditor for each configuration parameter in the rule's descriptor.
 * createEditor(parent, rule) stores the parameters before building, and the other createEditor
 * forms lay out the grid and create the editors. fillEditor, applyChanges and restoreDefaults each
 * handle severity first and then pass the rule to every non-null parameter editor. Picking a
 * severity in the combo notifies the registered AuditRuleListeners.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleEvent;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleListener;
import com.lanrivia.assist.eclipse.analysis.ui.general.parmeter.ConfigurationEditor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BasicAuditRuleEditor
implements AuditRuleEditor
{
  /**
   * Empty until createEditor(parent, auditRule) reads them from the descriptor, so the
   * one-argument createEditor alone builds no parameter editors.
   */
  private ConfigurationParameter[] configurationParameters = ConfigurationParameter.EMPTY_PARAMETERS;
  /**
   * One slot per parameter at the same index. A slot stays null where createEditorFor returns
   * null, so every loop over it skips nulls.
   */
  private ConfigurationEditor[] configurationEditors = ConfigurationEditor.EMPTY_EDITORS;
  protected Combo severityList;
  /**
   * Holds AuditRuleListener objects in a raw list; fireRuleChangedEvent casts each entry back.
   */
  protected ArrayList listeners = new ArrayList ();

  /**
   * Positions double as severity values: fillSeverityEditor selects the rule's severity as a combo
   * index, and applyChanges stores the index of the matching label.
   */
  private static final String[] severityLabels =
  {
    "Low", "Medium", "High"
  };

  public int getSeverity ()
  {
    // Returns -1 when the combo has no selection, as before the first fill.
    return severityList.getSelectionIndex ();
  }

  public void createEditor (Composite parent)
  {
    createEditor (parent, 2);
  }

  public void createEditor (Composite parent, AuditRule auditRule)
  {
    configurationParameters = auditRule.getDescriptor ().getConfigurationParameters ();
    // Dispatches to a subclass override of createEditor(parent) when there is one; the stored
    // parameters then turn into editors only if that override calls createConfigurationEditors.
    createEditor (parent);
  }

  protected void createEditor (Composite parent, int numColumns)
  {
    GridLayout layout = new GridLayout ();
    layout.numColumns = numColumns;
    parent.setLayout (layout);

    // With two columns the label and combo sit directly in the parent. Otherwise they are wrapped
    // in a composite spanning every column.
    if (numColumns == 2)
    {
      createTwoColumnSeverityEditor (parent);
    }
    else
    {
      createMultiColumnSeverityEditor (parent, numColumns);
    }
    createConfigurationEditors (parent, numColumns);
  }

  /**
   * Fill the editor (severityList) with the current value in auditRule.severity. If auditRule
   * is null, then the severityList is left unchanged.
   *
   * @param auditRule (may be null)
   */
  public void fillEditor (AuditRule auditRule)
  {
    fillSeverityEditor (auditRule);
    for (int i = 0; i < configurationEditors.length; ++i)
    {
      if (configurationEditors[i] != null)
      {
        configurationEditors[i].fillEditor (auditRule);
      }
    }
  }

  protected void createOneColumnSeverityEditor (Composite parent)
  {
    createMultiColumnSeverityEditor (parent, 1);
  }

  protected void createTwoColumnSeverityEditor (Composite parent)
  {
    Label label = new Label (parent, SWT.NONE);
    label.setText ("Severity:");
    label.setLayoutData (new GridData ());

    // Read-only, so its text is one of the three labels or empty when nothing is selected.
    severityList = new Combo (parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    int numSeverityLabels = severityLabels.length;
    for (int i = 0; i < numSeverityLabels; ++i)
    {
      severityList.add (severityLabels[i]);
    }
    severityList.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
    // Only a user selection in this combo fires a rule-changed event from this class.
    severityList.addSelectionListener (new SelectionListener ()
    {
      public void widgetSelected (SelectionEvent e)
      {
        fireRuleChangedEvent ();
      }
      public void widgetDefaultSelected (SelectionEvent e)
      {
      }
    });
  }


  protected void createMultiColumnSeverityEditor (Composite parent, int span)
  {
    // Wraps the label and combo in a zero-margin two-column composite spanning span parent
    // columns, so the pair stays on one row in grids of any width.
    Composite editor = new Composite (parent, SWT.NONE);
    GridLayout layout = new GridLayout ();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    editor.setLayout (layout);
    GridData data = new GridData (GridData.FILL_HORIZONTAL);
    data.horizontalSpan = span;
    editor.setLayoutData (data);

    createTwoColumnSeverityEditor (editor);
  }


  protected void createConfigurationEditors (Composite parent, int columnCount)
  {
    int numParams = configurationParameters.length;
    // Allocates a fresh array on every call, replacing any editors built earlier.
    configurationEditors = new ConfigurationEditor[numParams];
    for (int i = 0; i < numParams; ++i)
    {
      ConfigurationEditor editor = ConfigurationEditor.createEditorFor (configurationParameters[i]);
      if (editor != null)
      {
        configurationEditors[i] = editor;
        editor.createEditor (parent, columnCount);
      }
    }
  }


  /**
   * Select the entry in the severityList combo box that matches the severity of the auditRule.
   *
   * @param auditRule     (may be null)
   */
  protected void fillSeverityEditor (AuditRule auditRule)
  {
    if (auditRule instanceof AbstractAuditRule)
    {
      AbstractAuditRule rule = (AbstractAuditRule)auditRule;
      // The rule's severity is used directly as the combo index.
      severityList.select (rule.getSeverity ());
    }
  }


  /**
   * Apply changes to the auditRule using information from the severityList combo box.
   */
  public void applyChanges (AuditRule auditRule)
  {
    if (auditRule instanceof AbstractAuditRule)
    {
      AbstractAuditRule rule = (AbstractAuditRule)auditRule;
      String text = severityList.getText ();
      // Finds the index by matching the combo text; e.g. "High" gives 2, and empty or unmatched
      // text leaves 0, which stores Low.
      int index = 0;
      int numSeverityLabels = severityLabels.length;
      for (int i = 0; i < numSeverityLabels; ++i)
      {
        if (text.equals (severityLabels[i]))
       {
          index = i;
        }
     }
      if (index >= 0)
     {
        rule.setSeverity (index);
     }
    }
    for (int i = 0; i < configurationEditors.length; ++i)
    {
      if (configurationEditors[i] != null)
      {
        configurationEditors[i].applyChanges (auditRule);
      }
    }
  }


  /**
   * Set the editor values to the default based upon the AuditRule.  If the auditRule is null,
   * the severity is left unchanged.
   */
  public void restoreDefaults (AuditRule auditRule)
  {
    if (auditRule instanceof AbstractAuditRule)
    {
      AbstractAuditRule rule = (AbstractAuditRule)auditRule;
      // The default goes through severityToLabel, so any value other than the medium and high
      // constants shows as Low.
      severityList.setText (severityToLabel (rule.getDefaultSeverity ()));
    }
    for (int i = 0; i < configurationEditors.length; ++i)
    {
      if (configurationEditors[i] != null)
      {
        configurationEditors[i].restoreDefaults (auditRule);
      }

    }

  }

  public void addAuditRuleListener (AuditRuleListener listener)
  {
    listeners.add (listener);
  }

  public void removeAuditRuleListener (AuditRuleListener listener)
  {
    listeners.remove (listener);
  }

  protected void fireRuleChangedEvent ()
  {
    // The event is built only when at least one listener exists, and that one event is passed to
    // all of them. The size is read once, so a listener added during dispatch is not called in
    // this round.
    AuditRuleEvent event = null;  // create it only if necessary.
    int numListeners = listeners.size ();
    for (int i = 0; i < numListeners; ++i)
    {
      if (event == null)
     {
        event = new AuditRuleEvent ();
     }
      ((AuditRuleListener)listeners.get (i)).ruleChanged (event);
    }
  }

  /**
   * Return the label that corresponds to the severity value.
   *
   * @return the label associated with severity
   */
  protected String severityToLabel (int severity)
  {
    switch (severity)
    {
      case AuditRule.MEDIUM_SEVERITY:
        return "Medium";
      case AuditRule.HIGH_SEVERITY:
        return "High";
      default:
        return "Low";
    }
  }


}
