package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for a scheduled message
 * @see ScheduledTaskWizard
 */
public class MessageWizard extends ScheduledTaskWizard {
    private MessagePage _messagePage;

    public MessageWizard() {
        setWindowTitle("New Message Task");
    }

    public void addPages() {
        _messagePage = new MessagePage();
        addPage(_messagePage);
        super.addPages();
    }

    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        MessageTask task = (MessageTask) getOriginalTask();
        // A new task is prefilled with "a message".
        _messagePage.setMessage(task != null ? task.getMessage() : "a message");
    }

    /**
     * Leading whitespace is skipped and spaces are kept. A tab or line break ends the name, e.g. "
     * Hi there\nmore" gives "Message: Hi there...". An empty message gives "Message: ".
     */
    public String getDefaultTaskName() {
        StringBuffer buf = new StringBuffer(40);
        buf.append("Message"); //$NON-NLS-1$
        buf.append(": "); //$NON-NLS-1$

        // Append the first line of the message, followed by "..."
        String msg = getMessage();
        int i;

        // Search for first nonwhite character
        for (i = 0; i < msg.length(); i++) {
            char ch = msg.charAt(i);
            if (!Character.isWhitespace(ch))
                break;
        }

        // Append up to the first whitespace char other than a space
        for (; i < msg.length(); i++) {
            char ch = msg.charAt(i);
            if (Character.isWhitespace(ch) && ch != ' ')
                break;
            buf.append(ch);
        }

        // Tack on goober dots if there are more chars to be read
        if (i < msg.length())
            buf.append("..."); //$NON-NLS-1$

        return buf.toString();
    }

    public IScheduledTask createTask() {
        return new MessageTask(getMessage());
    }

    protected String getMessage() {
        return _messagePage.getMessage();
    }

}
