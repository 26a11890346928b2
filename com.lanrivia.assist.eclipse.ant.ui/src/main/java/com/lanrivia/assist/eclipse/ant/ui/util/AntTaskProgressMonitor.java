/*
 * Adapts an Eclipse progress monitor to an Ant task, so progress reports appear as that task's
 * verbose log messages. beginTask and done log begin and end lines, and subTask logs indented
 * lines. Work amounts, cancel requests and name changes are ignored.
 */
package com.lanrivia.assist.eclipse.ant.ui.util;

import com.lanrivia.jlib.util.JLibUtils;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;

public class AntTaskProgressMonitor
    implements IProgressMonitor
{
    private final Task _task;
    private String _taskName;

    public AntTaskProgressMonitor(Task task)
    {
        JLibUtils.checkParameter("task", task != null);
        _task = task;
    }

    public void beginTask(String name, int totalWork)
    {
        _taskName = name;
        // A null name falls back to the Ant task's own name.
        if(_taskName == null)
            _taskName = _task.getTaskName();

        _task.log("begin " + _taskName, Project.MSG_VERBOSE);
    }

    public void done()
    {
        // If done is called without a prior beginTask, the Ant task's name is used.
        String name = _taskName != null ? _taskName : _task.getTaskName();
        _task.log("end " + name, Project.MSG_VERBOSE);
    }

    public void internalWorked(double work)
    {}

    public boolean isCanceled()
    {
        // The monitor never reports cancellation, so callers polling it run to completion.
        return false;
    }

    public void setCanceled(boolean value)
    {}

    public void setTaskName(String name)
    {}

    public void subTask(String name)
    {
        _task.log("    " + name, Project.MSG_VERBOSE);
    }

    public void worked(int work)
    {}
}
