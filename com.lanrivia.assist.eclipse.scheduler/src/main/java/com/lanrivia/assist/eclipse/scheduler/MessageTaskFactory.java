/*
 * Connects MessageTask to the scheduler: MessageWizard creates it, saveTask appends its Message
 * element to the parent, and restoreTask rebuilds it from that child.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

public class MessageTaskFactory extends ScheduledTaskFactory {
    public IScheduledTaskWizard createWizard() {
        return new MessageWizard();
    }

    public void saveTask(XMLElement parent, IScheduledTask task) {
        parent.addChild(((MessageTask) task).toXML());
    }

    public IScheduledTask restoreTask(XMLElement parent) {
        return new MessageTask(parent.getChildNamed(MessageTask.MESSAGE_TAG));
    }

}
