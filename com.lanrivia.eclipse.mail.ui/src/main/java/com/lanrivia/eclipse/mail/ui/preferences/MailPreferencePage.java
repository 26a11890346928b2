/*
 * Edits the SMTP connection settings kept in the shared MailPreferences instance: host, port,
 * username, password and From address. createContents builds the fields, then loads the stored
 * values into them and validates, and every later edit to any field re-runs validation, which
 * shows only the first failing check as the page error. performOk reuses the same host, port and
 * From checks as filters, so a field that fails keeps its previously stored value while the others
 * are still written. The test button sends mail using the From address already stored, not the
 * text in the field.
 */
package com.lanrivia.eclipse.mail.ui.preferences;

import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.core.MailUtilities;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to configure the SMTP connection settings for sending e-mail.
 */
public class MailPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	// Instance data

	private Text hostField;
	private Text portField;
	private Text usernameField;
	private Text passwordField;
	private Text fromField;

	// Class implementation

	public MailPreferencePage()
	{
		setDescription("Please enter a SMTP mail server address (e.g. mail.mycompany.com).");
	}

	// Overridden

	@Override
	protected Control createContents(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout pageLayout = new GridLayout();
		pageLayout.marginWidth = 0;
		pageLayout.marginHeight = 0;
		contents.setLayout(pageLayout);

		Group group = new Group(contents, SWT.NONE);
		group.setText("Connection Settings");
		group.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL));
		createContentsImpl(group);

		// A blank label fills a row of the one-column grid, leaving space between the settings
		// group and the test button.
		new Label(contents, SWT.NONE);

		Button button = new Button(contents, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END));
		button.setText("Send Test E-mail");
		button.addSelectionListener(new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				sendTestEmail();
			}

			// Default selection, such as pressing Enter on the button, sends the test mail just as
			// a click does.
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

		});

		HelpUtilities.setHelp(contents, "com.lanrivia.assist.eclipse.mail_preference_page_context");
		// This must run after createContentsImpl because it writes into the Text fields. The
		// setText calls also fire the modify listeners, and the explicit validation that follows
		// sets the error state once all fields hold their values.
		performDefaults();
		validateContent();
		return contents;
	}

	private void createContentsImpl(Composite parent)
	{
		// Lay out the address configuration editors
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("SMTP Host:");
		hostField = new Text(parent, SWT.BORDER);
		hostField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hostField.setToolTipText("The name of the mail server (e.g. mail.mycompany.com)");
		hostField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateContent();
			}
		});

		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("SMTP Port:");
		portField = new Text(parent, SWT.BORDER);
		portField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		portField.setToolTipText("The mail server port (default is 25)");
		// The verify listener limits what can be typed, while the modify listener still re-checks
		// the whole page after each change.
		portField.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		portField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateContent();
			}
		});

		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Username:");
		usernameField = new Text(parent, SWT.BORDER);
		usernameField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		usernameField.setToolTipText("The username used to access the mail server");
		usernameField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateContent();
			}
		});

		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("Password:");
		passwordField = new Text(parent, SWT.BORDER);
		passwordField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		passwordField.setToolTipText("The password used to access the mail server");
		passwordField.setEchoChar('*');
		passwordField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateContent();
			}
		});

		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		label.setText("From:");
		fromField = new Text(parent, SWT.BORDER);
		fromField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		fromField.setToolTipText("The default e-mail address used when sending email");
		fromField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateContent();
			}
		});
	}


	public boolean performOk()
	{
		MailPreferences core = MailPreferences.getInstance();
		// An empty host is accepted and stored as empty. A non-empty host that fails the check,
		// such as "abc" with no period, is not stored, so the old value remains.
		if (hasValidHost(true))
		{
			core.setSMTPHost(hostField.getText().trim());
		}
		if (hasValidSMTPPort(false))
		{
			// The port is not stored when it is empty (allowEmpty is false here). Parsing cannot
			// throw at this point because hasValidSMTPPort has already parsed the same trimmed
			// text successfully.
			core.setSMTPPort(Integer.parseInt(portField.getText().trim()));
		}
		// Username and password are stored without any check, and trimming removes leading or
		// trailing spaces from the password too.
		core.setUsername(usernameField.getText().trim());
		core.setPassword(passwordField.getText().trim());
		if (hasValidFrom(true))
		{
			core.setFromAddress(fromField.getText().trim());
		}
		// Returns true even when some fields were skipped, so the page accepts OK with invalid
		// fields and leaves those settings unchanged.
		return true;
	}

	protected void performDefaults()
	{
		MailPreferences core = MailPreferences.getInstance();
		// Restores the values currently stored in MailPreferences, not fixed factory values; the
		// port int is turned back into text for the field.
		hostField.setText(core.getSMTPHost());
		portField.setText(Integer.toString(core.getSMTPPort()));
		usernameField.setText(core.getUsername());
		passwordField.setText(core.getPassword());
		fromField.setText(core.getFromAddress());
		super.performDefaults();
	}


	// Implementation for IWorkbenchPreferencePage

	public void init(IWorkbench workbench)
	{
		// Do nothing
	}


	// Implementation

	protected void sendTestEmail()
	{
		try
		{
			// The From address comes from MailPreferences rather than fromField, so unsaved edits
			// to the From field are not used by the test.
			MailUtilities
				.sendMessage(
					MailPreferences.getInstance().getFromAddress(),
					"Test e-mail from Eclipse",
					"This is a test e-mail sent from within Eclipse to verify the correct e-mail settings."
					);
		}
		catch (MessagingException exception)
		{
			// The JavaMail exception message is appended after a blank line so the user sees why
			// delivery failed.
			MessageDialog.openError(getShell(), "Mail Delivery Failed", new StringBuffer("The test e-mail could not be delivered:\n\n").append(exception.getMessage()).toString());
		}
	}


	// Validation

	protected String validateContent()
	{
		// Both branches pass the computed message to setErrorMessage, so null clears any earlier
		// error. The message is also returned, letting a caller test validity.
		String message = computeErrorMessage();
		if (message == null)
		{
			setErrorMessage(null);
		}
		else
		{
			setErrorMessage(message);
		}
		return message;
	}

	/**
	 * Answers the error message describing the current state of the page. The method doesn't set the message directly.
	 *
	 * @return String - null if page is in valid state
	 */
	private String computeErrorMessage()
	{
		// Checks run in order: host, then port, then From, and only the first failure is reported.
		// For example, a bad host hides a bad port until the host is fixed.
		if (!hasValidHost(true))
		{
			return "Please enter a valid SMTP mail server address (e.g. mail.mycompany.com)";
		}
		if (!hasValidSMTPPort(false))
		{
			return "Invalid SMTP mail server port (default is 25)";
		}
		if (!hasValidFrom(true))
		{
			return "Please enter a valid From e-mail address (e.g. me@mycompany.com)";
		}
		return null;
	}

	/*
	 * Answers true if the host is valid. Empty strings may or may not be allowed depending on the value of 'allowEmpty'. The `host' must have at least 3 characters and include a period to be valid.
	 */
	private boolean hasValidHost(boolean allowEmpty)
	{
		String value = hostField.getText().trim();
		int length = value.length();
		if (length == 0)
		{
			return allowEmpty;
		}
		// indexOf > 0 requires a period that is not the first character. "mail.x" passes (period
		// at 4), ".com" fails (period at 0), and "ab" fails on length.
		if (length >= 3 && value.indexOf('.') > 0)
		{
			return true;
		}
		return false;
	}

	/*
	 * Answers true if the SMTP port is valid. Empty strings may or may not be allowed depending on the value of 'allowEmpty'. The port must be 1 or higher.
	 */
	private boolean hasValidSMTPPort(boolean allowEmpty)
	{
		String value = portField.getText().trim();
		int length = value.length();
		if (length == 0)
		{
			return allowEmpty;
		}
		try
		{
			// "25" passes; "0" parses but fails the >= 1 test; "abc" or a number beyond int range
			// throws NumberFormatException and yields false.
			int port = Integer.parseInt(value);
			if (port >= 1)
			{
				return true;
			}
		}
		catch (NumberFormatException exception)
		{
			return false;
		}
		return false;
	}

	/*
	 * Answers true if the From address is valid. Empty strings may or may not be allowed depending on the value of 'allowEmpty'. The `from' must have at least 5 characters, include a period, and contain an '@' symbol to be valid.
	 */
	private boolean hasValidFrom(boolean allowEmpty)
	{
		String value = fromField.getText().trim();
		int length = value.length();
		if (length == 0)
		{
			return allowEmpty;
		}
		if (length >= 5 && value.indexOf('@') != -1 && value.indexOf('.') != -1)
		{
			try
			{
				// Non-strict parsing is used only as a test: the parsed result is discarded, and
				// any exception it throws marks the address as invalid.
				InternetAddress.parse(value, false);
				return true;
			}
			catch (Exception exception)
			{
				return false;
			}
		}
		return false;
	}
}
