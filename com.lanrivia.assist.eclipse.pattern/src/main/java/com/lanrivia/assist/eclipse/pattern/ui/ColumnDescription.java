/*
 * Holds the name, label, relative width weight and optional default text for one table column,
 * leaving value parsing and cell-editor creation to subclasses. Default values are built by
 * running the stored default string through the subclass's parseValue.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class representing metadata for a column in a table-style editor.  Concrete
 * subclasses provide specific descriptions of columns.
 */
public abstract class ColumnDescription
{
	protected String fieldName;
	protected String label;
	protected String defaultValueString = null;
	protected int weight = 1;

	public abstract TypedValue parseValue(String text);
	/**
	 * The index argument is not used here; with no default string the result is null, otherwise
	 * whatever parseValue makes of it.
	 */
	public TypedValue getDefaultValue(int index)
	{
		String defaultString = getDefault();
		if (defaultString == null)
			return null;
		return parseValue(defaultString);
	}
	public void setDefault(String value)
	{
		defaultValueString = value;
	}
	public String getDefault()
	{
		return defaultValueString;
	}
	public abstract CellEditor createCellEditor(Composite parent);
	public String getFieldName()
	{
		return fieldName;
	}
	public void setFieldName(String name)
	{
		fieldName = name;
	}
	public String getLabel()
	{
		return label;
	}
	public void setLabel(String labelString)
	{
		label = labelString;
	}
	public int getWeight()
	{
		return weight;
	}
	public void setWeight(int weightValue)
	{
		weight = weightValue;
	}
}
