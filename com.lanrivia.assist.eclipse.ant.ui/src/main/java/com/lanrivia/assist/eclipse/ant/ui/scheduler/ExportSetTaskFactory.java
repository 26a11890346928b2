/*
 * Connects export set tasks to the scheduler: it supplies their wizard, saves a task by appending
 * its XML as a child, and restores one from the child named Project.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.IScheduledTaskWizard;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskFactory;
import com.lanrivia.jlib.xml.XMLElement;

public class ExportSetTaskFactory extends ScheduledTaskFactory {

    public IScheduledTaskWizard createWizard() {
        return new ExportSetTaskWizard();
    }

    public void saveTask(XMLElement parent, IScheduledTask task) {
        parent.addChild(((ExportSetTask)task).toXML());
    }

    public IScheduledTask restoreTask(XMLElement parent) {
        return new ExportSetTask(parent.getChildNamed("Project"));
    }
}
