/*
 * A mail dialog for bug reports that keeps all of SimpleMailDialog's sending behaviour. It swaps
 * in a BugReportMailInfoPanel through the createMailInfoPanel factory hook. That panel's check box
 * can add the IDE log file as one more attachment when the panel's attachments are read at send
 * time.
 */
package com.lanrivia.eclipse.mail.ui.dialog;

import com.lanrivia.eclipse.mail.ui.component.BugReportMailInfoPanel;
import com.lanrivia.eclipse.mail.ui.component.MailInfoPanel;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BugReportMailDialog extends SimpleMailDialog {
    /**
     * Constructor for BugReportMailDialog.
     * 
     * @param parent
     *            Shell
     */
    public BugReportMailDialog(Shell parent) {
        super(parent);
    }

    /**
     * @param parent
     *            Composite
     * @param attachments
     *            MailAttachment[]
     * @return MailInfoPanel
     * @see com.lanrivia.eclipse.mail.ui.dialog.SimpleMailDialog#createMailInfoPanel(Composite,
     *      MailAttachment[])
     */
    protected MailInfoPanel createMailInfoPanel(Composite parent, MailAttachment[] attachments) {
        // SWT.NULL is zero, so no style bits are passed to the panel.
        return new BugReportMailInfoPanel(parent, SWT.NULL, attachments);
    }
}
