package com.lanrivia.eclipse.mail.ui.component;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Mail panel that adds a check box for attaching the IDE log file to the attachments given at
 * construction.
 */
public class BugReportMailInfoPanel extends MailInfoPanel {
    /**
     * Assigned from createSpecializedAttachments during the superclass constructor, so this field
     * must keep having no initializer or it would be reset afterwards.
     */
    private Button attachLogFile;

    /**
     * Constructor for BugReportMailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     */
    public BugReportMailInfoPanel(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Constructor for BugReportMailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     * @param attachment
     *            MailAttachment
     */
    public BugReportMailInfoPanel(Composite parent, int style, MailAttachment attachment) {
        super(parent, style, attachment);
    }

    /**
     * Constructor for BugReportMailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     * @param attachments
     *            MailAttachment[]
     */
    public BugReportMailInfoPanel(Composite parent, int style, MailAttachment[] attachments) {
        super(parent, style, attachments);
    }

    /**
     * @return MailAttachment
     * @see com.lanrivia.eclipse.mail.ui.component.MailInfoPanel#getAttachments()
     */
    public MailAttachment[] getAttachments() {
        // The base array is not changed; when the box is checked a new array one longer is
        // returned, e.g. 2 attachments give 3 with the log file at index 2. Each call builds a
        // fresh MailAttachment for it.
        MailAttachment[] attachments = super.getAttachments();
        if (attachLogFile.getSelection()) {
            int attachmentCount = attachments.length;
            MailAttachment[] extendedAttachments = new MailAttachment[attachmentCount + 1];
            System.arraycopy(attachments, 0, extendedAttachments, 0, attachmentCount);
            extendedAttachments[attachmentCount] = new MailAttachment(getMinimalLogFile());
            attachments = extendedAttachments;
        }
        return attachments;
    }

    /**
     * Returns the IDE log file to be attached.
     * 
     * @return File
     */
    protected File getMinimalLogFile() {
        return CodeProCorePlugin.getIDELogFile();
    }

    /**
     * @param parent
     *            Composite
     * @see com.lanrivia.eclipse.mail.ui.component.MailInfoPanel#createSpecializedAttachments
     *      (Composite)
     */
    protected void createSpecializedAttachments(Composite parent) {
        // Empty cell in the first of the three grid columns, so the check box lines up under the
        // fields and spans the other two.
        Label filler = new Label(parent, SWT.NONE);
        filler.setLayoutData(new GridData());

        attachLogFile = new Button(parent, SWT.CHECK);
        // IMPROVE: Consider adding a tooltip to further describe.
        attachLogFile.setText("Attach a copy of the Eclipse log file");
        // With no log file the box is unchecked and disabled, so getAttachments never adds it.
        if (getMinimalLogFile().exists()) {
            attachLogFile.setSelection(true);
        } else {
            attachLogFile.setSelection(false);
            attachLogFile.setEnabled(false);
        }
        GridData data = new GridData();
        data.horizontalSpan = 2;
        attachLogFile.setLayoutData(data);
    }
}
