/*
 * Shows a maximum bound of a metric as a check box next to a text field. createEditor must run
 * before the other methods, because they use the two widgets it creates. fillEditor and
 * restoreDefaults both go through show, which also enables the field to match the check box.
 * applyChanges writes the check box state and, when the field is not empty, the parsed maximum
 * back into the bound.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.metrics.bound.IntegerMaximumBound;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A check box that turns a maximum bound of a metric on, and the field of its maximum: one row of
 * a two-column grid.
 */
public class IntegerMaximumBoundEditor
{
	private Button enabledButton;
	private Text maximumText;

	public void createEditor(Composite parent, String label)
	{
		enabledButton = new Button(parent, SWT.CHECK);
		enabledButton.setText(label);
		enabledButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The field is editable only while the check box is checked, and this listener
				// keeps it that way as the user toggles the box.
				maximumText.setEnabled(enabledButton.getSelection());
			}
		});
		maximumText = new Text(parent, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maximumText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every edit to the field passes through VerifyIntegerListener.MUST_BE_POSITIVE before it
		// takes effect.
		maximumText.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
	}

	public void fillEditor(IntegerMaximumBound bound)
	{
		show(bound.isEnabled(), bound.getMaximum());
	}

	public void applyChanges(IntegerMaximumBound bound)
	{
		bound.setEnabled(enabledButton.getSelection());
		// An empty field leaves the bound's maximum unchanged; only the enabled flag is written.
		if (maximumText.getText().length() > 0)
			bound.setMaximum(Integer.parseInt(maximumText.getText()));
	}

	/**
	 * Default values come from the caller, because this editor does not know the defaults of the
	 * bound.
	 */
	public void restoreDefaults(boolean enabled, int maximum)
	{
		show(enabled, maximum);
	}

	private void show(boolean enabled, int maximum)
	{
		enabledButton.setSelection(enabled);
		maximumText.setText(String.valueOf(maximum));
		// A disabled bound still shows its maximum, greyed out, so turning the bound back on
		// restores the previous number.
		maximumText.setEnabled(enabled);
	}
}
