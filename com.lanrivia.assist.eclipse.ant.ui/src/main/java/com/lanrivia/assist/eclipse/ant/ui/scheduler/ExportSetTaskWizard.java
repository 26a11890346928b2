/*
 * One-page wizard that creates or edits an export set task from the build file, arguments and
 * logging choices held by an ExportSetTaskPage.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;

public class ExportSetTaskWizard extends ScheduledTaskWizard {

    private ExportSetTaskPage  _selectionPage = null;

    public ExportSetTaskWizard() {
        setWindowTitle("New Export Set Task");
    }

    public void addPages() {

        _selectionPage = new ExportSetTaskPage();
        addPage(_selectionPage);
        super.addPages();
    }

    public void createPageControls(Composite pageContainer) {

        // Page controls must exist before they are filled, so super runs first; when an existing
        // task is being edited, its build file, arguments and logging settings are then copied
        // onto the page.
        super.createPageControls(pageContainer);

        ExportSetTask task = (ExportSetTask)getOriginalTask();

        if (task != null) {
            _selectionPage.setAntFile(task.getAntFile());
            _selectionPage.setInitialArguments(task.getArguments());
            _selectionPage.setDisplayLog(task.getShouldLogMessages());
            _selectionPage.setLogFile(task.getLogFile());
        }
    }

    public IScheduledTask createTask() {

        // The project name is taken from the build file's own project, so the page must hold an
        // ant file by this point.
        IFile antFile = _selectionPage.getAntFile();

        return new ExportSetTask(
            antFile.getProject().getName(),
            antFile,
            _selectionPage.getArguments(),
            _selectionPage.shouldLogMessages(),
            _selectionPage.getLogFile());
    }

    public String getDefaultTaskName() {

        StringBuffer buf = new StringBuffer();
        buf.append("Run Export Set: ");
        // The build file's full workspace path is appended only once the page has been created.
        if (_selectionPage != null)
            buf.append(_selectionPage.getAntFile().getFullPath().toString());

        return buf.toString();
    }
}
