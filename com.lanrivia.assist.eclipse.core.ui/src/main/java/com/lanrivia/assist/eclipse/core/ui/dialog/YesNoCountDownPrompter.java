package com.lanrivia.assist.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks Yes or No; with an automatic answer, the prompt counts down and answers Yes by itself
 * when the time runs out.
 */
public class YesNoCountDownPrompter extends MessageDialog
{
	private final String baseMessage;
	private int secondsLeft;

	/**
	 * @param autoAnswer whether Yes is answered when the seconds run out
	 * @param seconds the seconds to wait; with an automatic answer and no seconds, Yes is
	 *            answered at once, without a prompt
	 * @return whether Yes was answered
	 */
	public static boolean confirm(Shell shell, String title, String message, boolean autoAnswer, int seconds)
	{
		if (autoAnswer && seconds <= 0)
			return true;
		YesNoCountDownPrompter prompter = new YesNoCountDownPrompter(shell, title, message, autoAnswer ? seconds : -1);
		return prompter.open() == 0;
	}

	/**
	 * @param seconds the seconds before Yes is answered, or -1 to wait for the user
	 */
	protected YesNoCountDownPrompter(Shell shell, String title, String message, int seconds)
	{
		super(shell, title, null, countDownMessage(message, seconds), QUESTION,
			new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
		this.baseMessage = message;
		this.secondsLeft = seconds;
	}

	private static String countDownMessage(String message, int seconds)
	{
		return seconds < 0 ? message : message + "\n\nYes in " + seconds + " seconds."; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int open()
	{
		if (secondsLeft >= 0)
			scheduleTick(Display.getCurrent());
		return super.open();
	}

	private void scheduleTick(final Display display)
	{
		display.timerExec(1000, new Runnable() {
			public void run()
			{
				if (getShell() == null || getShell().isDisposed())
					return;
				secondsLeft--;
				if (secondsLeft <= 0) {
					setReturnCode(0);
					close();
					return;
				}
				messageLabel.setText(countDownMessage(baseMessage, secondsLeft));
				scheduleTick(display);
			}
		});
	}
}
