/*
 * Groups children into one page of the editor dialog. Its enabled state is only a stored flag,
 * evaluateCallOuts drives the call-out components placed directly on the page, and its preferred
 * column count is the widest of its children.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A page of the editor. More of an organizational device than anything
 * else, used to divide the editor dialog into page panels.
 */
public class ComponentPage extends ComponentContainer
{
	// Configuration
	protected String label;
	protected boolean enabled = true;
	protected UserInterfaceComponent initialFocusComponent;

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setInitialFocusComponent(UserInterfaceComponent component)
	{
		initialFocusComponent = component;
	}


	/**
	 * Only records the flag and does not forward it to children, so the
	 * setEnabled(shouldBeEnabled()) call inside the inherited createControls just sets this field.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setFocus()
	{
		if (initialFocusComponent != null)
			initialFocusComponent.setFocus();
		else
			super.setFocus();
	}
	
	public void evaluateCallOuts(EvaluationContext context)
	{
		// Only direct children are checked; call-outs nested inside groups are not computed by
		// this loop.
		for(int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof CallOutComponent)
			{
				CallOutComponent callOut = (CallOutComponent)children[i];
				callOut.computeValue(context);
			}
		}
	}

	public int preferedColumnCount()
	{
		int childCount = children.length;
		// Starting at 1 makes an empty page still report one column.
		int columnCount = 1;
		for(int i = 0; i < childCount; i++)
			columnCount = Math.max(columnCount, children[i].preferedColumnCount());
		return columnCount;
	}

	public void createControls(Composite parent, int style)
	{
		super.createControls(parent, style);
		// In three-column layout two empty labels are added after the children, the second taking
		// the extra horizontal space.
		if (style == THREE_COLUMN_LAYOUT)
		{
			Label label = new Label(parent, SWT.NULL);
			label.setLayoutData(new GridData());
			label = new Label(parent, SWT.NULL);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			
		}
	}
}
