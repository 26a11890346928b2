/*
 * Wizard page with a multi-line text field for the message a scheduled message task shows. Each
 * edit re-checks the field: empty text shows an error and marks the page incomplete, and any other
 * text clears the error. When the page becomes visible, focus moves to the field and its text is
 * selected, so typing replaces it.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MessagePage extends ScheduledTaskWizardPage {

    public static final String PAGE_NAME = "MessagePage";
    public static final String TITLE = "Define a message to be displayed";

    private Text _messageField;
    private Button _popupCheckbox;
    private Button _beepCheckbox;

    /**
     * Create the page
     */
    public MessagePage() {
        super(PAGE_NAME, TITLE, Images.MESSAGE_BANNER);
    }

    protected void createSchedulerPageControls(Composite parent) {

        // Create a Composite to hold the Wizard Components
        Composite mainPanel = new Composite(parent, SWT.NONE);
        GridLayout mainLayout = new GridLayout();
        // Two columns, but every widget below spans both, so each takes a full row.
        mainLayout.numColumns = 2;
        mainPanel.setLayout(mainLayout);

        // The description message
        Label descriptionLabel = new Label(mainPanel, SWT.NONE);
        descriptionLabel.setText(
            "This task will display a message in a prompter at a specified time.");

        GridData data = new GridData();
        data.heightHint = 25;
        data.verticalAlignment = GridData.CENTER;
        data.horizontalSpan = 2;
        descriptionLabel.setLayoutData(data);

        // The Message Text Label
        Label label = new Label(mainPanel, SWT.NONE);
        label.setText("Message to be displayed:");
        data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        // Message Text Area
        _messageField = new Text(mainPanel, SWT.MULTI | SWT.BORDER);
        data = new GridData();
        data.horizontalSpan = 2;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        // A preferred size of about 250 by 80 pixels; the field also fills any extra width and its
        // row height.
        data.widthHint = 250;
        data.verticalAlignment = GridData.FILL;
        data.heightHint = 80;
        _messageField.setLayoutData(data);
        // Every text change re-runs validation, including changes made through setMessage.
        _messageField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        });

        setControl(mainPanel);
        // Until the first edit, the page counts as complete whatever the field holds; after that
        // the modify listener decides.
        setPageComplete(true);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(mainPanel,
            "com.lanrivia.assist.eclipse.scheduler_message_task_page_context");
    }

    private void updatePageComplete() {
        String msg = getMessage();
        // Only zero length is rejected; text made only of spaces or newlines passes.
        if (msg.length() == 0) {
            setErrorMessage("Please enter a message to be displayed");
            setPageComplete(false);
            return;
        }
        // No errors
        setErrorMessage(null);
        setPageComplete(true);
    }
    
    public String getMessage() {
        return _messageField.getText();
    }

    public void setMessage(String message) {
        // Setting the text fires the modify listener, so a preset message is validated right away.
        _messageField.setText(message);
    }

    public void setFocus() {
        _messageField.setFocus();
        _messageField.selectAll();
    }
    
    /**
     * Focus and select-all happen every time the page is shown, not only the first time.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        setFocus();
    }
}
