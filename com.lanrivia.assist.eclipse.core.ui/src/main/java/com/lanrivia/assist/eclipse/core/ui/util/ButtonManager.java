package com.lanrivia.assist.eclipse.core.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;

/**
 * Ties radio or check buttons to the values they stand for.
 */
public class ButtonManager
{
	private final List<Button> buttons = new ArrayList<Button>();
	private final List<Object> values = new ArrayList<Object>();

	/**
	 * @return the button, for chaining
	 */
	public Button register(Button button, Object value)
	{
		buttons.add(button);
		values.add(value);
		return button;
	}

	/**
	 * @return the value of the first selected button, or <code>null</code>
	 */
	public Object getSelection()
	{
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).getSelection())
				return values.get(i);
		return null;
	}

	/**
	 * Selects the button of the value and deselects the others.
	 */
	public void setSelection(Object value)
	{
		setSelections(new Object[] { value });
	}

	/**
	 * @return the values of the selected buttons
	 */
	public Object[] getSelections()
	{
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).getSelection())
				result.add(values.get(i));
		return result.toArray();
	}

	/**
	 * Selects the buttons of the values and deselects the others.
	 */
	public void setSelections(Object[] selected)
	{
		for (int i = 0; i < buttons.size(); i++) {
			boolean select = false;
			for (int j = 0; j < selected.length && !select; j++)
				select = values.get(i) == null ? selected[j] == null : values.get(i).equals(selected[j]);
			buttons.get(i).setSelection(select);
		}
	}
}
