/*
 * A three-column SWT form for composing an e-mail. It has To and Cc rows, each with a button that
 * opens a picker of stored address mappings, then a Subject row, then any rows a subclass adds
 * through createSpecializedAttachments, then one editable name field per attachment, and finally a
 * multi-line body. The whole form is built once from the constructor, so the attachments array
 * must be in place before createContents runs. Callers fill the form with the setters and read it
 * back with the getters. The mapped address getters pass each comma-separated entry through the
 * mail preferences' author lookup. Edits to an attachment name are written straight into the
 * MailAttachment objects the panel was given.
 */
package com.lanrivia.eclipse.mail.ui.component;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.mail.core.AddressMapping;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.ui.util.AddressMappingLabelProvider;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class MailInfoPanel extends Composite {
    /**
     * Held by reference: the same objects are shown in the name fields, renamed through
     * AttachmentUpdater, and returned by getAttachments, so callers see any names the user edited.
     */
    private MailAttachment[] attachments;
    private Text toField;
    private Text ccField;
    private Text subjectField;
    private Composite attachmentLabelColumn;
    private Composite attachmentNameColumn;
    /**
     * One text field per attachment, index-aligned with attachments; a zero-length array when
     * there are no attachments.
     */
    private Text[] attachmentNames;
    private Text messageBody;

    /**
     * Constructor for MailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     */
    public MailInfoPanel(Composite parent, int style) {
        // With no attachments, the empty array makes createContents skip the attachment rows
        // entirely.
        this(parent, style, MailAttachment.EMPTY_ARRAY);
    }

    /**
     * Constructor for MailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     * @param attachment
     *            MailAttachment
     */
    public MailInfoPanel(Composite parent, int style, MailAttachment attachment) {
        // The attachment must be non-null, because createContents reads its description and name.
        this(parent, style, new MailAttachment[] { attachment });
    }

    /**
     * Constructor for MailInfoPanel.
     * 
     * @param parent
     *            Composite
     * @param style
     *            int
     * @param attachments
     *            MailAttachment[]
     */
    public MailInfoPanel(Composite parent, int style, MailAttachment[] attachments) {
        super(parent, style);

        // This must be assigned before createContents, which reads attachments.length to size
        // attachmentNames and build the attachment rows; the array must be non-null.
        this.attachments = attachments;
        createContents();
    }

    /**
     * @return MailAttachment
     */
    public MailAttachment[] getAttachments() {
        return attachments;
    }

    /**
     * @return String
     */
    public String getToAddresses() {
        return toField.getText();
    }

    /**
     * @return String
     */
    public String getMappedToAddresses() {
        MailPreferences preferences = MailPreferences.getInstance();
        // Splits the To text on commas and looks each entry up with getAddressForAuthor, passing
        // the entry itself as the second argument as well. It then rejoins the results with
        // commas; the field's own text is left unchanged.
        String[] addresses = StringUtilities.splitString(toField.getText(), ",", true, false);
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = preferences.getAddressForAuthor(addresses[i], addresses[i]);
        }
        return StringUtilities.mergeStrings(addresses, ",");
    }

    /**
     * @param addresses
     *            String
     */
    public void setToAddresses(String addresses) {
        toField.setText(addresses);
    }

    /**
     * @return String
     */
    public String getCcAddresses() {
        return ccField.getText();
    }

    /**
     * @return String
     */
    public String getMappedCcAddresses() {
        MailPreferences preferences = MailPreferences.getInstance();
        // Applies the same mapping as getMappedToAddresses, here to the Cc field.
        String[] addresses = StringUtilities.splitString(ccField.getText(), ",", true, false);
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = preferences.getAddressForAuthor(addresses[i], addresses[i]);
        }
        return StringUtilities.mergeStrings(addresses, ",");
    }

    /**
     * @param addresses
     *            String
     */
    public void setCcAddresses(String addresses) {
        ccField.setText(addresses);
    }

    /**
     * @return String
     */
    public String getSubject() {
        return subjectField.getText();
    }

    /**
     * @param subject
     *            String
     */
    public void setSubject(String subject) {
        subjectField.setText(subject);
    }

    /**
     * @return String
     */
    public String getMessage() {
        return messageBody.getText();
    }

    /**
     * @param message
     *            String
     */
    public void setMessage(String message) {
        messageBody.setText(message);
    }

    /**
     * @param before
     *            String
     * @param after
     *            String
     */
    public void setMessage(String before, String after) {
        messageBody.setText(before);
        // The caret offset is taken from the widget while it holds only the first part, so it
        // counts characters as the widget itself does. For example, before "Dear team, " and after
        // "Thanks" put the caret at 11, between the two parts.
        int location = messageBody.getText().length();
        messageBody.setText(before + after);
        messageBody.setSelection(location);
    }

    private void createContents() {
        GridLayout layout = new GridLayout();
        // The three columns hold a label, a field, and a button or an extra field cell. Every row
        // added here or by createSpecializedAttachments has to fill all three cells, or the
        // controls that follow shift into the wrong columns.
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        Label label = new Label(this, SWT.NONE);
        label.setText("To:");
        label.setLayoutData(new GridData());
        toField = new Text(this, SWT.SINGLE | SWT.BORDER);
        toField.setToolTipText("The recipients of the e-mail");
        toField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(this, SWT.PUSH);
        button.setText("...");
        button.setToolTipText("Add an address");
        button.setLayoutData(new GridData());
        // The picker appends to this field. widgetDefaultSelected is routed to the same handler,
        // so both kinds of selection behave alike.
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                appendAddresses(toField);
            }

            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }
        });

        label = new Label(this, SWT.NONE);
        label.setText("Cc:");
        label.setLayoutData(new GridData());
        ccField = new Text(this, SWT.SINGLE | SWT.BORDER);
        ccField.setToolTipText("The recipients of a copy of the e-mail");
        ccField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button = new Button(this, SWT.PUSH);
        button.setText("...");
        button.setToolTipText("Add an address");
        button.setLayoutData(new GridData());
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                appendAddresses(ccField);
            }

            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }
        });

        label = new Label(this, SWT.NONE);
        label.setText("Subject:");
        label.setLayoutData(new GridData());
        subjectField = new Text(this, SWT.SINGLE | SWT.BORDER);
        subjectField.setToolTipText("The subject of the e-mail");
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // The subject field spans the field and button columns, since this row has no picker
        // button.
        data.horizontalSpan = 2;
        subjectField.setLayoutData(data);

        // This hook runs during the superclass constructor, before a subclass's own field
        // initializers. A subclass must therefore not give initial values to fields it assigns
        // here, or those values would overwrite them. The default implementation does nothing.
        createSpecializedAttachments(this);

        int attachmentCount = attachments.length;
        attachmentNames = new Text[attachmentCount];
        // With no attachments, neither column composite is created, so attachmentLabelColumn and
        // attachmentNameColumn stay null.
        if (attachmentCount > 0) {
            // Labels stack in one inner column and name fields in another spanning two cells, so
            // all attachments together take up a single row of this panel's grid.
            attachmentLabelColumn = new Composite(this, SWT.NONE);
            layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            attachmentLabelColumn.setLayout(layout);
            attachmentLabelColumn.setLayoutData(new GridData());
            attachmentNameColumn = new Composite(this, SWT.NONE);
            layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            attachmentNameColumn.setLayout(layout);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.horizontalSpan = 2;
            attachmentNameColumn.setLayoutData(data);
            for (int i = 0; i < attachmentCount; i++) {
                String description = attachments[i].getDescription();
                label = new Label(attachmentLabelColumn, SWT.NONE);
                label.setText(description + ':');
                label.setLayoutData(new GridData());
                attachmentNames[i] = new Text(attachmentNameColumn, SWT.SINGLE | SWT.BORDER);
                attachmentNames[i].setText(attachments[i].getName());
                // IMPROVE: Add more detail, such as file size and type.
                attachmentNames[i].setToolTipText("The name of the " + description.toLowerCase()
                        + " attachment");
                attachmentNames[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // Each modification writes the field's whole text back into the matching
                // attachment as its new name.
                attachmentNames[i].addModifyListener(new AttachmentUpdater(attachments[i],
                        attachmentNames[i]));
            }
        }

        // The body spans all three columns. The width and height hints ask for about 400 by 200
        // pixels for this field.
        messageBody = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        messageBody.setToolTipText("The body of the e-mail");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
        data.horizontalSpan = 3;
        data.widthHint = 400;
        data.heightHint = 200;
        messageBody.setLayoutData(data);
        // Focus starts in the body, where setMessage(before, after) later places the caret.
        messageBody.setFocus();
    }

    /**
     * A hook method for subclasses to create specialized attachment fields
     * 
     * @param parent
     *            Composite
     */
    protected void createSpecializedAttachments(Composite parent) {
        // Do nothing in default implementation
    }

    private void appendAddresses(Text textField) {
        // Every stored address mapping becomes the dialog input, and ArrayContentProvider turns
        // that input into the list rows.
        ListSelectionDialog dialog = new ListSelectionDialog(getShell(),
                MailPreferences.getInstance().getAddressMappings(), new ArrayContentProvider(),
                new AddressMappingLabelProvider(), "Select the addresses to be added:");
        dialog.setTitle("Add Addresses");
        dialog.open();
        Object[] addresses = dialog.getResult();
        // getResult is null when the dialog is cancelled, and the field is then left unchanged.
        if (addresses == null) {
            return;
        }

        // A comma goes before each added address unless the field started empty, with no spaces
        // added. For example, text "p" plus picks q and r becomes "p,q,r".
        boolean needSeparator = (textField.getText().length() > 0);
        for (int i = 0; i < addresses.length; i++) {
            if (needSeparator) {
                // Selected elements are cast to AddressMapping, so the dialog input must hold only
                // such objects.
                textField.append(','
                        + ((AddressMapping) addresses[i]).getAddress());
            } else {
                textField.append(((AddressMapping) addresses[i]).getAddress());
            }
            needSeparator = true;
        }
    }

    /**
     * This static class handles the mapping of attachments names.
     */
    public static class AttachmentUpdater implements ModifyListener {
        private MailAttachment attachment;
        private Text nameField;

        /**
         * Constructor for AttachmentUpdater.
         * 
         * @param attachment
         *            MailAttachment
         * @param nameField
         *            Text
         */
        public AttachmentUpdater(MailAttachment attachment, Text nameField) {
            this.attachment = attachment;
            this.nameField = nameField;
        }

        /**
         * @param event
         *            ModifyEvent
         * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
         */
        public void modifyText(ModifyEvent event) {
            // Copies the current text on every change, including an empty string if the user
            // clears the field.
            attachment.setName(nameField.getText());
        }
    }

    /**
     * This class is used to supply content for a <code>ListSelectionDialog</code> when the content
     * consists of either an Object[] or a Collection.
     */
    public class ArrayContentProvider implements IStructuredContentProvider {
        /**
         * @param inputElement
         *            Object
         * @return Object[]
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(Object)
         */
        public Object[] getElements(Object inputElement) {
            // Arrays pass through unchanged and collections are copied into a new array. Any other
            // input, null included, yields an empty list.
            if (inputElement instanceof Object[]) {
                return (Object[]) inputElement;
            } else if (inputElement instanceof Collection) {
                return ((Collection) inputElement).toArray();
            } else {
                return new Object[] {};
            }
        }

        /**
         * @param viewer
         *            Viewer
         * @param oldInput
         *            Object
         * @param newInput
         *            Object
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Do nothing
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
            // Do nothing
        }
    }
}
