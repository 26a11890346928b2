package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Visual selector for boolean variables.  Represents a boolean variable
 * with a checkbox.  The variable's value is <code>true</code> if the
 * checkbox is selected, <code>false</code> otherwise.
 */
public class BooleanVariableEditor extends AbstractVariableEditor implements BooleanAccessor
{
	// Configuration
	protected String tooltip;
	protected boolean initialValue = false;
	/**
	 * The shared empty array is never written to, because addChild always builds a new array, so
	 * every instance can start from it.
	 */
	protected UserInterfaceComponent[] children = DEFAULT_CHILDREN;

	// Live controls
	protected Button checkBox;


	protected static final UserInterfaceComponent[] DEFAULT_CHILDREN =
								new UserInterfaceComponent[0];


	/**
	 * Only the children present at this call get the listener; children set or added later do not.
	 */
	public void addEditListener(EditListener listener)
	{
		super.addEditListener(listener);
		for(int i = 0; i < children.length; i++)
			children[i].addEditListener(listener);
	}

	public void removeEditListener(EditListener listener)
	{
		super.removeEditListener(listener);
		for(int i = 0; i < children.length; i++)
			children[i].removeEditListener(listener);
	}


	/**
	 * Answers the tooltip documentation string for the editor.
	 */
	public String getTooltip()
	{
		return tooltip;
	}

	/**
	 * Sets the tooltip documentation string for the editor.  If the string is
	 * <code>null</code>, no tooltip is displayed.
	 *
	 * @param text The string displayed as the tooltip for the editor.
	 */
	public void setTooltip(String text)
	{
		tooltip = text;
	}

	/**
	 * Answers the boolean value initially set in the checkbox of the
	 * variable editor dialog.
	 *
	 * @return The boolean value initially set in the variable editor dialog's
	 *	checkbox.
	 */
	public boolean getInitialValue()
	{
		return initialValue;
	}

	/**
	 * Sets the boolean value initially set in the checkbox of the variable
	 * editor dialog.
	 *
	 * @param value The boolean value initially set in the variable editor
	 *	dialog's checkbox.
	 */
	public void setInitialValue(boolean value)
	{
		initialValue = value;
	}


	/**
	 * Answers the dependant components enabled when this component is
	 * checked.
	 *
	 * @return The dependant components enabled when this component is checked.
	 */
	public UserInterfaceComponent[] getChildren()
	{
		return children;
	}

	/**
	 * Sets the dependeant components enabled when this component is checked.
	 *
	 * @param components The dependant components enabled when this component
	 *	is checked.
	 */
	public void setChildren(UserInterfaceComponent[] components)
	{
		// Every child is made dependent on this editor; a null array would throw here.
		children = components;
		for(int i = 0; i < children.length; i++)
			children[i].beEnabledBy(this, this);
	}

	public void addChild(UserInterfaceComponent child)
	{
		int count = children.length;
		UserInterfaceComponent[] newChildren = new UserInterfaceComponent[count + 1];
		System.arraycopy(children, 0, newChildren, 0, count);
		newChildren[count] = child;
		children = newChildren;
		child.beEnabledBy(this, this);
	}

	/**
	 * @see BooleanAccessor#getValue()
	 */
	public boolean getValue()
	{
		// Before createControls and after releaseControls there is no checkbox, so the configured
		// initial value is the answer.
		if(checkBox == null)
			return initialValue;
		else
			return checkBox.getSelection();
	}

	public TypedValue getTypedValue()
	{
		return new TypedValue(TypeManager.BOOLEAN_TYPE, getValue() ? Boolean.TRUE : Boolean.FALSE);
	}

	public void addBindingsTo(Map bindings)
	{
		super.addBindingsTo(bindings);
		for(int i = 0; i < children.length; i++)
			children[i].addBindingsTo(bindings);
	}

	public void saveToMetadata(MetadataBlock metadata)
	{
		// Requires live controls: checkBox is null outside createControls/releaseControls.
		metadata.put(getVariableName(), checkBox.getSelection());
	}

	public void restoreFromMetadata(MetadataBlock metadata)
	{
		// A missing key restores as unchecked (false), not as initialValue; children restore their
		// own values afterwards.
		checkBox.setSelection(metadata.getBoolean(getVariableName(), false));
		for(int i = 0; i < children.length; i++)
			children[i].restoreFromMetadata(metadata);
	}

	public void setEnabled(boolean enabled)
	{
		// Children are switched on only while the box is checked; enabled but unchecked leaves the
		// children as they were.
		boolean beEnabled = enabled && shouldBeEnabled();
		checkBox.setEnabled(beEnabled);
		if(!beEnabled)
		{
			setChildrenEnabled(false);
		}
		else if(checkBox.getSelection())
		{
			setChildrenEnabled(true);
		}
	}

	public void setFocus()
	{
		if(checkBox != null)
			checkBox.setFocus();
	}

	/**
	 * We have only one column, but it is populated by just our one
	 * checkbox.
	 */
	public int preferedColumnCount()
	{
		return 1;
	}

	/**
	 * Checkbox is boolean variable editor control.
	 */
	public void createControls(Composite parent, int style)
	{
		setShell(parent.getShell());
		checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText(getLabel());
		checkBox.setSelection(getInitialValue());
		GridData data;
		// Style 1 means a single-column grid and fills it; any other style spans three grid
		// columns.
		if(style == SINGLE_COLUMN_LAYOUT)
		{
			data = new GridData(GridData.FILL_HORIZONTAL);
		}
		else
		{
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			data.horizontalSpan = 3;
		}
		checkBox.setLayoutData(data);
		checkBox.setToolTipText(getTooltip());
		checkBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event)
			{
				fireEditedEvent();
			}
		});
		// Dependent children sit in their own panel, indented 16 pixels, with as many columns as
		// the widest child prefers.
		int childCount = children.length;
		if(childCount > 0)
		{
			int columnCount = 0;
			for(int i = 0; i < childCount; i++)
				columnCount = Math.max(columnCount, children[i].preferedColumnCount());
			int styleForChildren;
			// Children get style 1 when all of them prefer one column, otherwise style 3.
			if(columnCount == 1)
				styleForChildren = SINGLE_COLUMN_LAYOUT;
			else
				styleForChildren = THREE_COLUMN_LAYOUT;
			Composite childPanel = new Composite(parent, SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.numColumns = columnCount;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			childPanel.setLayout(layout);
			if(style == SINGLE_COLUMN_LAYOUT)
			{
				data = new GridData(GridData.FILL_HORIZONTAL);
			}
			else
			{
				data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				data.horizontalSpan = 3;
			}
			data.horizontalIndent = 16;
			childPanel.setLayoutData(data);
			for(int i = 0; i < childCount; i++)
				children[i].createControls(childPanel, styleForChildren);
		}
		// Run after all controls exist; children then follow the initial checkbox state.
		setEnabled(shouldBeEnabled());
		setChildrenEnabled(checkBox.getEnabled() && getInitialValue());
		update();
	}

	public void releaseControls()
	{
		super.releaseControls();
		// Dropping the widget makes getValue fall back to initialValue and setFocus do nothing.
		checkBox = null;
		for(int i = 0; i < children.length; i++)
			children[i].releaseControls();
	}

	/**
	 * Returns <code>true</code>. This means that container components will rely on
	 * us to place our controls into the correct position in a grid.
	 */
	public boolean isSingleElementComponent()
	{
		return true;
	}

	/**
	 * Values that are not Boolean are ignored; requires a live checkbox.
	 */
	protected void setValue(TypedValue typedValue)
	{
		Object value = typedValue.getValue();
		if(value instanceof Boolean)
		{
			checkBox.setSelection(((Boolean)value).booleanValue());
		}
	}


	public void setChildrenEnabled(boolean enabled)
	{
		for(int i = 0; i < children.length; i++)
			children[i].setEnabled(enabled);
	}
}
