package com.lanrivia.assist.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Prompts for values, one text field each, under a message. Subclasses check the input in
 * {@link #validateInput()}, which runs whenever a field changes.
 */
public class InputPrompter extends Dialog
{
	private final String title;
	private final String message;
	private final String[] labels;
	private final String[] initialValues;
	private final VerifyListener verifyListener;
	private Text[] textFields = new Text[0];
	private String[] values;

	/**
	 * Prompts for one value.
	 *
	 * @param label the label before the field; optional
	 */
	public InputPrompter(Shell parentShell, String title, String message, String label, String initialValue)
	{
		this(parentShell, title, message, label, initialValue, null);
	}

	/**
	 * Prompts for one value; the verify listener checks every edit of the field.
	 */
	public InputPrompter(Shell parentShell, String title, String message, String label, String initialValue,
		VerifyListener verifyListener)
	{
		this(parentShell, title, message, new String[] { label }, new String[] { initialValue }, verifyListener);
	}

	/**
	 * Prompts for one value per label.
	 */
	public InputPrompter(Shell parentShell, String title, String message, String[] labels, String[] initialValues,
		VerifyListener verifyListener)
	{
		super(parentShell);
		this.title = title;
		this.message = message;
		this.labels = labels;
		this.initialValues = initialValues;
		this.verifyListener = verifyListener;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		if (message != null) {
			Label label = new Label(area, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
		}
		textFields = new Text[labels.length];
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null)
				new Label(area, SWT.NONE).setText(labels[i]);
			textFields[i] = new Text(area, SWT.SINGLE | SWT.BORDER);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = labels[i] == null ? 2 : 1;
			textFields[i].setLayoutData(data);
			if (initialValues != null && i < initialValues.length && initialValues[i] != null)
				textFields[i].setText(initialValues[i]);
			if (verifyListener != null)
				textFields[i].addVerifyListener(verifyListener);
			textFields[i].addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e)
				{
					validateInput();
				}
			});
		}
		if (textFields.length > 0) {
			textFields[0].setFocus();
			textFields[0].selectAll();
		}
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		validateInput();
	}

	/**
	 * Checks the input after each change; by default any input is accepted.
	 */
	protected void validateInput()
	{
	}

	/**
	 * @return the current text of the field at the index
	 */
	protected String getTextFieldContents(int index)
	{
		return textFields[index].getText();
	}

	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID) {
			values = new String[textFields.length];
			for (int i = 0; i < textFields.length; i++)
				values[i] = textFields[i].getText();
		} else {
			values = null;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * @return the value of the first field as entered, or <code>null</code> when the prompt was
	 *         cancelled
	 */
	public String getValue()
	{
		return values == null || values.length == 0 ? null : values[0];
	}

	/**
	 * @return the values of the fields as entered, or <code>null</code> when the prompt was
	 *         cancelled
	 */
	public String[] getValues()
	{
		return values;
	}
}
