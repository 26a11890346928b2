/*
 * Edits one configuration parameter of an analysis item with a widget chosen by the parameter's
 * class. createEditorFor picks the subclass. createEditor must run first, because fillEditor,
 * applyChanges and restoreDefaults all use the widget it stores in a field. Callers load an item's
 * value with fillEditor, write it back with applyChanges, or show the parameter's default with
 * restoreDefaults, which changes only the widget.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.parmeter;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.BooleanConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.StringConfigurationParameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The editor of one configuration parameter of an analysis item, laid out in a grid of the
 * editor's columns.
 */
public abstract class ConfigurationEditor
{
  /**
   * A shared zero-length array for callers that need an array of editors but have none.
   */
  public static final ConfigurationEditor[] EMPTY_EDITORS = new ConfigurationEditor[0];

  /**
   * Answer the editor for the given parameter, or null if there is none for its kind.
   */
  public static ConfigurationEditor createEditorFor(ConfigurationParameter parameter)
  {
    // Only boolean and string parameters have editors; for any other kind the result is null, so
    // callers must check it.
    if (parameter instanceof BooleanConfigurationParameter)
      return new BooleanEditor((BooleanConfigurationParameter)parameter);
    if (parameter instanceof StringConfigurationParameter)
      return new StringEditor((StringConfigurationParameter)parameter);
    return null;
  }

  /**
   * columnCount is the number of columns in the parent's grid; each editor fills one full row of
   * it.
   */
  public abstract void createEditor(Composite parent, int columnCount);

  public abstract void fillEditor(AnalysisItem item);

  public abstract void applyChanges(AnalysisItem item);

  public abstract void restoreDefaults(AnalysisItem item);

  private static class BooleanEditor extends ConfigurationEditor
  {
    private final BooleanConfigurationParameter parameter;
    private Button button;

    BooleanEditor(BooleanConfigurationParameter parameter)
    {
      this.parameter = parameter;
    }

    public void createEditor(Composite parent, int columnCount)
    {
      // The check box carries the parameter's own label, so this editor needs no separate label
      // widget.
      button = new Button(parent, SWT.CHECK);
      button.setText(parameter.getLabel());
      button.setToolTipText(parameter.getDescription());
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      // Spanning every column keeps the check box alone on its row.
      data.horizontalSpan = columnCount;
      button.setLayoutData(data);
    }

    public void fillEditor(AnalysisItem item)
    {
      button.setSelection(parameter.getValue(item));
    }

    public void applyChanges(AnalysisItem item)
    {
      parameter.setValue(item, button.getSelection());
    }

    public void restoreDefaults(AnalysisItem item)
    {
      // The item is not used; only the box changes, and the default reaches the item only if
      // applyChanges follows.
      button.setSelection(parameter.getDefaultValue());
    }
  }

  private static class StringEditor extends ConfigurationEditor
  {
    private final StringConfigurationParameter parameter;
    private Text text;

    StringEditor(StringConfigurationParameter parameter)
    {
      this.parameter = parameter;
    }

    public void createEditor(Composite parent, int columnCount)
    {
      // The label takes the first cell of the row, and its tooltip carries the parameter
      // description.
      Label label = new Label(parent, SWT.NONE);
      label.setText(parameter.getLabel());
      label.setToolTipText(parameter.getDescription());
      text = new Text(parent, SWT.BORDER | SWT.SINGLE);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      // The label uses one column and the text field the rest: with 3 columns the span is 2. With
      // 1 column the span stays 1, so the field wraps below the label.
      data.horizontalSpan = Math.max(1, columnCount - 1);
      text.setLayoutData(data);
    }

    public void fillEditor(AnalysisItem item)
    {
      text.setText(parameter.getValue(item));
    }

    public void applyChanges(AnalysisItem item)
    {
      // The text is stored exactly as typed, with no trimming.
      parameter.setValue(item, text.getText());
    }

    public void restoreDefaults(AnalysisItem item)
    {
      text.setText(parameter.getDefaultValue());
    }
  }
}
