package com.lanrivia.assist.eclipse.scheduler;

/**
 * Wizard for a RefreshWorkspaceTask. This is a simple wizard that
 * does not have any pages and returns an instance of RefreshWorkspaceTask.
 * @see ScheduledTaskWizard
 */
public class RefreshWorkspaceWizard extends ScheduledTaskWizard {
    /**
     * No pages are added, since createTask needs no input.
     */
    public RefreshWorkspaceWizard() {
        setWindowTitle("New Refresh Workspace Task");
    }

    public String getDefaultTaskName() {
        return "Refresh Workspace";
    }

    public IScheduledTask createTask() {
        return new RefreshWorkspaceTask();
    }
}
