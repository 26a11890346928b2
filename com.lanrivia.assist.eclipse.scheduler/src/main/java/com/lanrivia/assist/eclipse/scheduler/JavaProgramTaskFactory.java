/*
 * Connects JavaProgramTask to the scheduler: it supplies JavaProgramWizard for creating tasks,
 * saves a task as a JavaApplication child element and restores it from that child.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

public class JavaProgramTaskFactory extends ScheduledTaskFactory {
    public IScheduledTaskWizard createWizard() {
        return new JavaProgramWizard();
    }

    public void saveTask(XMLElement parent, IScheduledTask task) {
        parent.addChild(((JavaProgramTask) task).toXML());
    }

    public IScheduledTask restoreTask(XMLElement parent) {
        return new JavaProgramTask(parent.getChildNamed(JavaProgramTask.JAVA_APP_TAG));
    }

}
