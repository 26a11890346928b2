package com.lanrivia.assist.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Prompts for several values; after the given seconds without an answer, the prompt is accepted
 * with the values it shows.
 */
public class InputCountDownPrompter extends InputPrompter
{
	private final int defaultButton;
	private final int seconds;

	/**
	 * @param defaultButton the index of the default button: 0 for OK, 1 for Cancel
	 * @param seconds the seconds before OK is pressed; 0 or less waits for the user
	 */
	public InputCountDownPrompter(Shell parentShell, String title, String message, String[] labels,
		String[] initialValues, int defaultButton, int seconds)
	{
		super(parentShell, title, message, labels, initialValues, null);
		this.defaultButton = defaultButton;
		this.seconds = seconds;
	}

	protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		if (defaultButton == 1)
			getShell().setDefaultButton(getButton(IDialogConstants.CANCEL_ID));
	}

	public int open()
	{
		if (seconds > 0) {
			Display.getCurrent().timerExec(seconds * 1000, new Runnable() {
				public void run()
				{
					if (getShell() != null && !getShell().isDisposed())
						buttonPressed(IDialogConstants.OK_ID);
				}
			});
		}
		return super.open();
	}
}
