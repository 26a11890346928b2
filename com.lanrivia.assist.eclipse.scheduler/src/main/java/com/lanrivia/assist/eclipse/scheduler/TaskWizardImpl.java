package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.task.TaskPrompt;
import com.lanrivia.jlib.task.TaskStartAtTime;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard for creating or editing a scheduled task.
 * The task specific pages come from the {@link IScheduledTaskWizard}
 * created by the task type's factory.  A start time page and a task
 * description page (to get the task name and description) are added
 * automatically, and the logic to add the task to the scheduler after
 * the user has completed the wizard works unaltered for all tasks.
 */
public class TaskWizardImpl
    extends Wizard implements INewWizard, IExecutableExtension
{
    private ScheduledTaskType _taskType;
    private ScheduledTaskWrapper _wrapper;
    private IScheduledTaskWizard _wizard;
    private TaskStartPage _startTimePage;
    private TaskDescriptionPage _descriptionPage;
    private IWorkbench _workbench;
    private IStructuredSelection _initialSelection;

    public TaskWizardImpl()
    {
    }

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
        throws CoreException
    {
        String taskID;
        if (data instanceof String)
        {
            // A plain string parameter is the ID of the associated task type.
            taskID = ((String) data).trim();
        }
        else
        {       
            // Otherwise the parameters are passed as a Hashtable holding
            // the task type ID under "taskID".
            if (!(data instanceof Hashtable))
            {
                throw new IllegalArgumentException("Task type not defined");
            }

            // Unlike the string form, this value is not trimmed.
            taskID = (String) ((Hashtable) data).get("taskID");
        }

        ScheduledTaskType taskType = ScheduledTaskType.getType(taskID);
        if (taskType == null)
        {
            // The message shows the raw data, not the extracted ID.
            throw new IllegalArgumentException("Unknown task type: " + data);
        }

        // We've got our task type, no init wrapper yet...
        init(taskType, null);
    }

    /**
     * Requires a task type. When editing, the original task must be of that same type. A fresh
     * task-type wizard is created on every call.
     */
    public void init(ScheduledTaskType taskType, ScheduledTaskWrapper originalTask)
    {
        JLibUtils.checkParameter("taskType", taskType != null);
        JLibUtils.checkParameter(
            "originalType.getTaskType()",
            originalTask == null || originalTask.getTaskType() == taskType);
                                                              
        _taskType = taskType;
        _wrapper = originalTask;

        _wizard = _taskType.getFactory().createWizard();
        _wizard.init(
            _taskType.getFactory(),
            _wrapper != null ? _wrapper.getTask() : null);

        // The workbench may have been supplied before the task type. It is stored and forwarded
        // here, so either call order reaches the task wizard.
        if (_workbench != null)
            _wizard.init(_workbench, _initialSelection);

        // An edited task is taken off the scheduler while the wizard is open. performCancel puts
        // it back.
        if (canReschedule(_wrapper))
            Scheduler.unscheduleTask(_wrapper);
    }

    public void initWorkbenchAndSelection()
    {
        // With no active window, or a selection that is not structured, the selection passed on is
        // null.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        IStructuredSelection selection = null;
        if (window != null)
        {
            ISelection s = window.getSelectionService().getSelection();
            if (s instanceof IStructuredSelection)
            {
                selection = (IStructuredSelection) s;
            }
        }

        init(workbench, selection);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        _workbench = workbench;
        _initialSelection = selection;
        // Forwarded only if init(taskType, ...) already created the task wizard. Otherwise the
        // stored values are forwarded there later.
        if (_wizard != null)
            _wizard.init(workbench, selection);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages()
    {
        // Page order is fixed: task-specific pages, then the hook pages (by default the start
        // page), then the description page last. This requires init(taskType, ...) to have run
        // first.
        _wizard.addPages();

        IWizardPage[] somePages = _wizard.getPages();
        for (int i = 0; i < somePages.length; i++)
            addPage(somePages[i]);

        addPagesBeforeDescription();

        _descriptionPage = new TaskDescriptionPage();
        addPage(_descriptionPage);
    }

    /**
     * Adds the additional pages for a task, by default the start time page.
     * This method gets called <u>before</u> the description page is added
     * to the wizard.  It is meant to be overriden by subclasses.
     */
    protected void addPagesBeforeDescription()
    {
        // Startup and shutdown options are offered only if the task type supports them.
        _startTimePage = new TaskStartPage(_taskType.canRunAtStartup(), _taskType.canRunAtShutdown());
        addPage(_startTimePage);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPageControls(Composite pageContainer)
    {
        // The two added pages are created directly here, and their controls must exist before the
        // values below are set. A new task gets the default start, TaskPrompt.NEVER, no menu entry
        // and an empty description.
        _wizard.createPageControls(pageContainer);
        _startTimePage.createControl(pageContainer);
        _descriptionPage.createControl(pageContainer);

        _startTimePage.setTaskStart(_wrapper != null ? _wrapper.getTaskStart() : new TaskStartAtTime(Long.MIN_VALUE, 0L));
        _startTimePage.setTaskPrompt(_wrapper != null ? _wrapper.getTaskPrompt() : TaskPrompt.NEVER);
        _descriptionPage.setShowTaskInTaskMenu(_wrapper != null ? _wrapper.getShowTaskInMenu() : false);
        _descriptionPage.setTaskDescription(_wrapper != null ? _wrapper.getDescription() : "");
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        IWizardPage nextPage = super.getNextPage(page);
        // The name is filled in only when moving onto the description page and only while the user
        // has not edited it. It is computed at that moment, after the earlier pages have been
        // completed.
        if (nextPage == _descriptionPage && !_descriptionPage.isNameModified())
        {
            _descriptionPage.setTaskName(
                _wrapper != null ? _wrapper.getName() : _wizard.getDefaultTaskName());
        }

        return nextPage;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    @Override
    public boolean performCancel()
    {
        // If the task wizard vetoes the cancel, the dialog stays open and an edited task remains
        // unscheduled.
        if (!_wizard.performCancel())
            return false;

        if (canReschedule(_wrapper))
            Scheduler.scheduleTask(_wrapper);

        return true;
    }

    /**
     * Template method for determining if this task should be unscheduled
     * while being edited and rescheduled when the wizard is cancelled.
     */
    protected boolean canReschedule(ScheduledTaskWrapper task)
    {
        // By default only an existing task is unscheduled while it is edited. A new task has
        // nothing to reschedule.
        return task != null;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish()
    {
        // The start time is validated before the task wizard finishes, so an invalid start never
        // reaches _wizard.performFinish. Returning false keeps the dialog open.
        if (!_startTimePage.validateFields())
            return false;

        if (!_wizard.performFinish())
            return false;

        ScheduledTaskWrapper newTask = createTask();

        boolean result;        
        // With no original task, a new one is added. Otherwise the original is replaced by the new
        // one.
        if (_wrapper == null)
            result = addTask(newTask);
        else
            result = replaceWithTask(newTask);

        return result;
    }

    /**
     * Creates a new ScheduledTaskWrapper based on the data provided by
     * the wizard pages.
     */
    private ScheduledTaskWrapper createTask()
    {
        // Unless the name was modified on the description page, the original task's name is kept,
        // or for a new task the task wizard's default name is used.
        ScheduledTaskWrapper wrapper =  new ScheduledTaskWrapper(
            _descriptionPage.isNameModified() ? _descriptionPage.getTaskName()
                : (_wrapper != null ? _wrapper.getName() : _wizard.getDefaultTaskName()),
            _descriptionPage.getTaskDescription(),
            0,
            _startTimePage.getTaskStart(),
            _startTimePage.getTaskPrompt(),
            isSystemTask(),
            _taskType,
            _wizard.createTask());
        wrapper.setShowTaskInMenu(_descriptionPage.getShowTaskInTaskMenu());
        return wrapper;
    }

    /**
     * Template method for determining if the task about to be created will
     * be a system task.
     */
    protected boolean isSystemTask()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish()
    {
        // Both the task wizard and every page of this wizard must allow finishing.
        if (!_wizard.canFinish() || !super.canFinish())
            return false;

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#dispose()
     */
    @Override
    public void dispose()
    {
        // The task wizard and the two added pages are disposed individually.
        _wizard.dispose();
        _startTimePage.dispose();
        _descriptionPage.dispose();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getDefaultPageImage()
     */
    @Override
    public Image getDefaultPageImage()
    {
        return _wizard.getDefaultPageImage();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getDialogSettings()
     */
    @Override
    public IDialogSettings getDialogSettings()
    {
        return _wizard.getDialogSettings();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
     */
    @Override
    public IWizardPage getStartingPage()
    {
        // The task wizard may choose the first page. Otherwise the first page added here is used.
        IWizardPage firstPage = _wizard.getStartingPage();
        if (firstPage != null)
            return firstPage;

        return super.getStartingPage();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getTitleBarColor()
     */
    @Override
    public RGB getTitleBarColor()
    {
        return _wizard.getTitleBarColor();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#getWindowTitle()
     */
    @Override
    public String getWindowTitle()
    {
        return _wizard.getWindowTitle();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#isHelpAvailable()
     */
    @Override
    public boolean isHelpAvailable()
    {
        // Help is available if either the task wizard or this wizard offers it.
        if (!_wizard.isHelpAvailable() && !super.isHelpAvailable())
            return false;

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.wizard.Wizard#setContainer(org.eclipse.jface.wizard.IWizardContainer)
     */
    @Override
    public void setContainer(IWizardContainer wizardContainer)
    {
        // Both wizards get the container, so the task-specific pages and the added pages see the
        // same dialog.
        _wizard.setContainer(wizardContainer);
        super.setContainer(wizardContainer);
    }

    protected ScheduledTaskWrapper getWrapper()
    {
        return _wrapper;
    }

    /**
     * Hook for subclasses. The returned value becomes the result of performFinish.
     */
    protected boolean replaceWithTask(ScheduledTaskWrapper newTask)
    {
        Scheduler.replaceTask(_wrapper, newTask);

        return true;
    }
    
    protected boolean addTask(ScheduledTaskWrapper newTask)
    {
        Scheduler.addTask(newTask);

        return true;
    }
}
