/*
 * A resizable compose dialog. Callers set the recipients, subject, message and attachments before
 * opening it, and createDialogArea copies them into a MailInfoPanel made by the overridable
 * createMailInfoPanel. Pressing Send first checks that the mail preferences are configured,
 * opening MailConfigurationDialog if they are not. It then builds a MailMessage from the panel's
 * mapped addresses, subject, body and attachments and sends it. The dialog closes only after a
 * successful send; a MessagingException is logged and reported while the dialog stays open.
 */
package com.lanrivia.eclipse.mail.ui.dialog;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.MailMessage;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.ui.component.MailInfoPanel;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import javax.mail.MessagingException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SimpleMailDialog extends Dialog {
    private String title = "Send E-mail";
    private String toAddresses = "";
    private String ccAddresses = "";
    private String subjectLine = "";
    private String before = "";
    private String after = "";
    /**
     * Passed to the panel as is, and the panel writes edited names into these same objects.
     */
    private MailAttachment[] attachments = MailAttachment.EMPTY_ARRAY;
    private MailInfoPanel infoPanel;

    /**
     * Marker in a message that gives the initial cursor position; the marker itself is not shown.
     */
    public final static String CURSOR_VARIABLE = "${cursor}";

    /**
     * Constructor for SimpleMailDialog.
     * 
     * @param parent
     *            Shell
     */
    public SimpleMailDialog(Shell parent) {
        super(parent);

        // Adds resizing to the style the base Dialog uses.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * @param title
     *            String
     */
    public void setTitle(String title) {
        // Null becomes an empty string. The title reaches the window only in configureShell, so it
        // has to be set before the dialog is opened.
        this.title = ensureString(title);
    }

    /**
     * @param addresses
     *            String
     */
    public void setToAddresses(String addresses) {
        toAddresses = ensureString(addresses);
    }

    /**
     * @param addresses
     *            String
     */
    public void setCcAddresses(String addresses) {
        ccAddresses = ensureString(addresses);
    }

    /**
     * @param subject
     *            String
     */
    public void setSubject(String subject) {
        subjectLine = ensureString(subject);
    }

    /**
     * @param message
     *            String
     */
    public void setMessage(String message) {
        if (message == null) {
            before = "";
            after = "";
        } else {
            // Only the first marker splits the text and is removed. "Hi ${cursor}there" gives
            // before "Hi " and after "there", putting the caret at 3, and any later marker stays
            // in after. Without a marker the whole text goes to after and the caret starts at 0.
            int location = message.indexOf(CURSOR_VARIABLE);
            if (location >= 0) {
                before = message.substring(0, location);
                after = message.substring(location + CURSOR_VARIABLE.length());
            } else {
                before = "";
                after = message;
            }
        }
    }

    /**
     * @param attachments
     *            MailAttachment[]
     */
    public void setAttachments(MailAttachment[] attachments) {
        this.attachments = attachments;
    }

    /**
     * @param parent
     *            Composite
     * @return Control
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite contents = (Composite) super.createDialogArea(parent);

        // Ask for mailing information!
        infoPanel = createMailInfoPanel(contents, attachments);
        // Values from the setters are copied into the panel only here, when the dialog area is
        // built; setter calls made afterwards do not reach the panel.
        infoPanel.setToAddresses(toAddresses);
        infoPanel.setCcAddresses(ccAddresses);
        infoPanel.setSubject(subjectLine);
        infoPanel.setMessage(before, after);
        infoPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        applyDialogFont(contents);
        return contents;
    }

    /**
     * @param parent
     *            Composite
     * @param attachments
     *            MailAttachment[]
     * @return MailInfoPanel
     */
    protected MailInfoPanel createMailInfoPanel(Composite parent, MailAttachment[] attachments) {
        // A factory hook for subclasses that need a different panel, as BugReportMailDialog does.
        return new MailInfoPanel(parent, SWT.NULL, attachments);
    }

    /**
     * @param parent
     *            Composite
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // The OK button is labelled Send and is the default button, so pressing it runs okPressed.
        createButton(parent, IDialogConstants.OK_ID, "Send", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * @param shell
     *            Shell
     * @see org.eclipse.jface.window.Window#configureShell(Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        try {
            MailPreferences preferences = MailPreferences.getInstance();

            // Make sure that we are configured
            if (preferences.getConfigurationError() != null) {
                // A configuration problem opens the settings dialog. Its return code is not read;
                // the configuration error is simply checked again afterwards.
                MailConfigurationDialog dialog =
                        new MailConfigurationDialog(getShell(), preferences);
                dialog.open();
            }
            if (preferences.getConfigurationError() != null) {
                // If still unconfigured, this returns without sending and leaves the compose
                // dialog open.
                return;
            }

            // Setup and send the e-mail message
            MailMessage message = new MailMessage();
            message.setFrom(preferences.getFromAddress());
            // The mapped getters are used, so each entry goes through the preferences' address
            // lookup before it is added.
            message.addTo(infoPanel.getMappedToAddresses());
            message.addCc(infoPanel.getMappedCcAddresses());
            message.setSubject(infoPanel.getSubject());
            message.addText(infoPanel.getMessage());
            message.addAttachments(infoPanel.getAttachments());
            // A MessagingException thrown here skips both the address book update and the close
            // below.
            message.send();

            // Update the e-mail address book (if requested)
            if (preferences.getAddToAddressMap()) {
                // Runs only after a successful send, and only when the preferences ask for it.
                preferences.addToAddressMap(message.getToAddresses());
                preferences.addToAddressMap(message.getCcAddresses());
            }

            // Close the dialog
            super.okPressed();
        } catch (MessagingException exception) {
            // The dialog and its contents stay as they were, so the user can try again.
            Logger.log("Could not send e-mail", exception);
            MessageDialog.openError(getShell(), "E-mail Failure",
                    "Could not send e-mail. Details are in the log file.");
        }
    }

    /**
     * @param string
     *            String
     * @return String
     */
    private String ensureString(String string) {
        // Keeps every stored field non-null before it is handed to the panel's setters.
        if (string == null) {
            return "";
        } else {
            return string;
        }
    }
}
