/*
 * A dialog that edits the SMTP host, port, username, password and From address held in the
 * MailPreferences object passed in. Each field starts from the stored value. Every edit re-runs
 * validateContent, which shows the first problem, or nothing, in the label under the fields. That
 * live validation treats a blank host, port or From as an error. On OK, the host, port and From
 * are written back only when they pass the blank-tolerant checks, while the username and password
 * are written unconditionally; the dialog then closes through Dialog.okPressed.
 */
package com.lanrivia.eclipse.mail.ui.dialog;

import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;
import com.lanrivia.eclipse.mail.core.MailPreferences;

import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MailConfigurationDialog extends Dialog {
    private MailPreferences preferences;
    private Text hostField;
    private Text portField;
    private Text usernameField;
    private Text passwordField;
    private Text fromField;
    private Label errorMessage;

    /**
     * Constructor for MailConfigurationDialog.
     * @param parent
     *            Shell
     * @param preferences
     *            MailPreferences
     */
    public MailConfigurationDialog(Shell parent, MailPreferences preferences) {
        super(parent);
        this.preferences = preferences;
    }

    /**
     * @param parent
     *            Composite
     * @return Control
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
        // Reuses the area the base Dialog creates as a two-column grid. Each field sits beside a
        // right-aligned caption, and the intro line and the error label span both columns.
        Composite contents = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        contents.setLayout(layout);

        Label label = new Label(contents, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        label.setText("Please configure e-mail support.");

        label = new Label(contents, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        label.setText("SMTP Host");
        hostField = new Text(contents, SWT.BORDER);
        hostField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each field is filled before its modify listener is added. Loading the stored values
        // therefore does not trigger validateContent while later fields do not exist yet.
        hostField.setText(preferences.getSMTPHost());
        hostField.setToolTipText("The name of the mail server (e.g. mail.mycompany.com)");
        hostField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateContent();
            }
        });

        label = new Label(contents, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        label.setText("SMTP Port");
        portField = new Text(contents, SWT.BORDER);
        portField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // The stored port is shown as a decimal string and parsed back in okPressed.
        portField.setText(Integer.toString(preferences.getSMTPPort()));
        portField.setToolTipText("The mail server port (default is 25)");
        portField.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
        portField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateContent();
            }
        });

        label = new Label(contents, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        label.setText("Username");
        usernameField = new Text(contents, SWT.BORDER);
        usernameField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        usernameField.setText(preferences.getUsername());
        usernameField.setToolTipText("The username used to access the mail server");
        usernameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateContent();
            }
        });

        label = new Label(contents, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        label.setText("Password");
        passwordField = new Text(contents, SWT.BORDER);
        passwordField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        passwordField.setText(preferences.getPassword());
        passwordField.setToolTipText("The password used to access the mail server");
        // Echoes '*' so the typed password is not shown on screen.
        passwordField.setEchoChar('*');
        passwordField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateContent();
            }
        });

        label = new Label(contents, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        label.setText("From");
        fromField = new Text(contents, SWT.BORDER);
        fromField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        fromField.setText(preferences.getFromAddress());
        fromField.setToolTipText("The default e-mail address used when sending email");
        fromField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateContent();
            }
        });

        // Created before the closing validateContent call, which writes into it.
        errorMessage = new Label(contents, SWT.NONE);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        errorMessage.setLayoutData(data);

        applyDialogFont(contents);
        // Shows any problem with the loaded values as soon as the dialog opens.
        validateContent();
        return contents;
    }

    /**
     * @param shell
     *            Shell
     * @see org.eclipse.jface.window.Window#configureShell(Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Configure E-Mail Support");
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        // These checks accept blank, so a cleared host is saved as an empty string. A non-blank
        // host that fails the check leaves the stored host unchanged.
        if (hasValidHost(true)) {
            preferences.setSMTPHost(hostField.getText().trim());
        }
        // A non-blank port that is not a positive integer leaves the stored port unchanged.
        if (hasValidSMTPPort(true)) {
            preferences.setSMTPPort(Integer.parseInt(portField.getText().trim()));
        }
        // The username and password are saved trimmed and unchecked, blank values included.
        preferences.setUsername(usernameField.getText().trim());
        preferences.setPassword(passwordField.getText().trim());
        // The same rule as for the host applies: a blank From is saved as empty, and a malformed
        // one keeps the stored address.
        if (hasValidFrom(true)) {
            preferences.setFromAddress(fromField.getText().trim());
        }
        super.okPressed();
    }

    /**
     * @return String
     */
    protected String validateContent() {
        // Returns the same message it shows, or null when all fields pass; null clears the label
        // to an empty string.
        String message = computeErrorMessage();
        if (message == null) {
            errorMessage.setText("");
        } else {
            errorMessage.setText(message);
        }
        return message;
    }

    private String computeErrorMessage() {
        // Checks run in field order and stop at the first failure, so only one message shows at a
        // time. A blank value counts as invalid here.
        if (!hasValidHost(false)) {
            return "Please enter a valid SMTP mail server address (e.g. mail.mycompany.com)";
        } else if (!hasValidSMTPPort(false)) {
            return "Invalid SMTP mail server port (default is 25)";
        } else if (!hasValidFrom(false)) {
            return "Please enter a valid From e-mail address (e.g. me@mycompany.com)";
        }
        return null;
    }

    private boolean hasValidHost(boolean allowBlank) {
        // A non-blank host needs at least three characters and a dot after the first character.
        // "ab.c" passes, ".org" fails because the dot is at index 0, and "localhost" fails because
        // indexOf returns -1.
        String text = hostField.getText().trim();
        if (text.length() == 0) {
            return allowBlank;
        }

        // IMPROVE: Can do a lot better validation here.
        if ((text.length() < 3) || (text.indexOf('.') <= 0)) {
            return false;
        }
        return true;
    }

    private boolean hasValidSMTPPort(boolean allowBlank) {
        String text = portField.getText().trim();
        if (text.length() == 0) {
            return allowBlank;
        }
        try {
            // Anything Integer.parseInt rejects lands in the catch and counts as invalid, such as
            // "25a" or a value above Integer.MAX_VALUE. Zero and negative values fail the range
            // test, and no upper limit is checked.
            int port = Integer.parseInt(text);
            if (port < 1) {
                return false;
            }
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private boolean hasValidFrom(boolean allowBlank) {
        String text = fromField.getText().trim();
        if (text.length() == 0) {
            return allowBlank;
        }

        // Basic tests for invalid addresses
        if ((text.length() < 5) || (text.indexOf('@') == -1)
                || (text.indexOf('.') == -1)) {
            return false;
        }

        // More robust tests
        try {
            // InternetAddress.parse with strict set to false is the JavaMail parser's lenient
            // mode. It throws on text it cannot read as an address list, and any exception counts
            // as invalid. Because it parses a list, comma-separated addresses can pass.
            InternetAddress.parse(text, false);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
