/*
 * Implements the mail service provider by showing a SimpleMailDialog: openMailDialog builds the
 * dialog on the given parent shell, copies the title, subject, message and attachments into it,
 * then opens it.
 */
package com.lanrivia.eclipse.mailService.provider;

import com.lanrivia.eclipse.mail.ui.dialog.SimpleMailDialog;
import com.lanrivia.eclipse.mailservice.MailAttachment;
import com.lanrivia.eclipse.mailservice.MailServiceProvider;

import org.eclipse.swt.widgets.Shell;

public class SMTPMailServiceProvider implements MailServiceProvider {

    /* (non-Javadoc)
     * @see com.lanrivia.eclipse.mailservice.MailServiceProvider#openMailDialog(org.eclipse.swt.widgets.Shell, java.lang.String, java.lang.String, java.lang.String, com.lanrivia.eclipse.mailservice.MailAttachment[])
     */
    public void openMailDialog(Shell parentShell, String title, String subject, String message, MailAttachment[] attachments) {
        SimpleMailDialog dialog = new SimpleMailDialog(parentShell);
        
        dialog.setTitle(title);
        dialog.setSubject(subject);
        dialog.setMessage(message);
        dialog.setAttachments(attachments);
        
        // Called only after every setter, so the dialog opens already holding the values passed
        // in; the method returns nothing to its caller.
        dialog.open();
    }
}
