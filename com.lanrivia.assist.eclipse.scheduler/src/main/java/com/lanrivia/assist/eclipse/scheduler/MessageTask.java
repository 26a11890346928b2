/*
 * Scheduled task that shows a fixed text through CodeProUI.showMessage and stores it as the text
 * value of a Message XML element.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Displays a message
 */

public class MessageTask extends ScheduledTask {
    private final String _message;

    public static final String TASK_TYPE_NAME = "MessageTask";

    public static final String MESSAGE_TAG = "Message";
    public static final String TEXT_LABEL = "text";

    public MessageTask(String message) {
        // A null message is stored as an empty string, so getMessage never returns null from this
        // constructor.
        _message = message != null
            ? message
            : ""; //$NON-NLS-1$
    }

    public String getMessage() {
        return _message;
    }

    public void runScheduledTaskInUI() throws Exception {
        CodeProUI.showMessage(getMessage());
    }

    public XMLElement toXML() {
        XMLElement elem = new XMLElement(MESSAGE_TAG);
        elem.setValue(TEXT_LABEL, getMessage());
        return elem;
    }

    public MessageTask(XMLElement elem) {
        // A Message element without a text value gives "<Unknown>" as the message.
        _message = elem.getValue(TEXT_LABEL, "<Unknown>"); //$NON-NLS-1$
    }
}
