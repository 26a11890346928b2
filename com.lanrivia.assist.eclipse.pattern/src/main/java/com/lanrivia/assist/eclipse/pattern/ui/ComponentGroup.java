package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * User interface component representing a vertical collection of children.
 * May be decorated with a labeled border around it. If there is no label
 * the individual components are set without margins.
 */
public class ComponentGroup extends ComponentContainer
{
	// Configuration
	protected String label;
	protected int numColumns = 1;
	
	// Live controls
	protected Composite group;
	protected Label labelField;


	/**
	 * Answers the label string for this component, if any, which is
	 * displayed with the children.
	 *
	 * @return The label displayed in the group border or beside the
	 *	children.
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Sets the label string for this component, if any, which is
	 * displayed with the children.
	 *
	 * @param label The label displayed in the group border or beside
	 *	the children.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @see #setNumColumns(int)
	 */
	public int getNumColumns()
	{
		return numColumns;
	}

	/**
	 * Sets the number of columns used to layout the variables contained
	 * in this grouping. May be set to a greater value than 1
	 * if there are a fixed number of variables or columns. The grid
	 * uses this count multiplied by the largest column count preferred
	 * by the children.
	 *
	 * @see #preferedColumnCount()
	 */
	public void setNumColumns(int columnCount)
	{
		numColumns = columnCount;
	}


	public void setEnabled(boolean enabled)
	{
		if(labelField != null)
			labelField.setEnabled(enabled);
		if(group != null)
			group.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * The only column is allocated by our children, which are stacked
	 * vertically. Thus, no matter how many children we have, we only
	 * need one column.
	 */
	public int preferedColumnCount()
	{
		return 1;
	}

	/**
	 * Composite is a simple container for its variable editor children.
	 */
	public void createControls(Composite parent, int style)
	{
		int childCount = children.length;
		// Starts at 1 so a group with no children still has one column.
		int columnCount = 1;
		for(int i = 0; i < childCount; i++)
			columnCount = Math.max(columnCount, children[i].preferedColumnCount());		
		int styleForChildren;
		if(columnCount == 1)
			styleForChildren = SINGLE_COLUMN_LAYOUT;
		else
			styleForChildren = THREE_COLUMN_LAYOUT;
		GridLayout layout = new GridLayout();
		// numColumns is 1 unless set. Example: numColumns 2 with children preferring 3 columns
		// gives 6 grid columns.
		layout.numColumns = columnCount * numColumns;
		// A bordered Group is used only with a label and exactly one column; otherwise a plain
		// label sits beside a marginless composite.
		if(label != null && numColumns == 1)
		{
			Group groupBox = new Group(parent, SWT.NULL);
			groupBox.setText(label);
			group = groupBox;
		}
		else
		{
			if (label != null)
			{
				labelField = new Label(parent, SWT.NULL);
				labelField.setText(label);
			}
			group = new Composite(parent, SWT.NULL);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
		}
		GridData data;
		if(style == SINGLE_COLUMN_LAYOUT)
		{
			data = new GridData(GridData.FILL_HORIZONTAL);
		}
		else if (labelField == null)
		{
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			data.horizontalSpan = 3;
		}
		else
		{
			// Beside a label the group spans two columns, with equal column widths only when the
			// first child is a single-element component.
			layout.makeColumnsEqualWidth =
				(childCount > 0) && children[0].isSingleElementComponent();
			data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.horizontalSpan = 2;
		}
		group.setLayout(layout);
		group.setLayoutData(data);
		for(int i = 0; i < childCount; i++)
			children[i].createControls(group, styleForChildren);
		setEnabled(shouldBeEnabled());
	}


	public void releaseControls()
	{
		super.releaseControls();
		// Cleared so that setEnabled skips released widgets.
		group = null;
		labelField = null;
	}
}
