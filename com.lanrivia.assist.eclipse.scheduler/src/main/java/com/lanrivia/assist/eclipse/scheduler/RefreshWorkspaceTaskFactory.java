package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * Factory to create an instance of the RefreshWorkspace Task
 */
public class RefreshWorkspaceTaskFactory extends ScheduledTaskFactory {
    public IScheduledTaskWizard createWizard() {
        return new RefreshWorkspaceWizard();
    }

    /**
     * Nothing is written. restoreTask ignores the element and returns a fresh task.
     */
    public void saveTask(XMLElement parent, IScheduledTask task) {
        // No parameters or innards to persist
    }

    public IScheduledTask restoreTask(XMLElement parent) {
        return new RefreshWorkspaceTask();
    }

}
