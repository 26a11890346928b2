/*
 * Wraps a TaskWizardImpl and forwards each wizard call to it, so the workbench can create and
 * drive a scheduled-task wizard through this class. The task type must be set before pages are
 * built, either by setInitializationData from the extension data or by init(taskType,
 * originalTask). After that come addPages, createPageControls, and then finish or cancel. Only
 * addPages adds its own logic.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class TaskWizard
    implements INewWizard, IWizard, IExecutableExtension
{
    /**
     * The delegate is set once in the constructor, and every method reads it through getImpl.
     */
    private TaskWizardImpl _impl;

    public TaskWizard()
    {
        // The extension registry creates the wizard through this no-argument constructor, so it
        // gets a plain TaskWizardImpl.
        this(new TaskWizardImpl());
    }
    
    /**
     * Lets a caller supply a TaskWizardImpl subclass, for example one that overrides
     * addPagesBeforeDescription or isSystemTask.
     */
    public TaskWizard(TaskWizardImpl impl)
    {
        _impl = impl;
    }
    
    private TaskWizardImpl getImpl()
    {
        return _impl;
    }
    
    /**
     * Passing an existing task means editing it: the impl unschedules it here, and it is scheduled
     * again only on cancel.
     */
    public void init(ScheduledTaskType taskType, ScheduledTaskWrapper originalTask)
    {
        getImpl().init(taskType, originalTask);
    }
    
    public void initWorkbenchAndSelection()
    {
        getImpl().initWorkbenchAndSelection();
    }
    
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        getImpl().init(workbench, selection);
    }
    
    /**
     * The data is a task type ID, either as a string or under "taskID" in a Hashtable. An unknown
     * ID throws IllegalArgumentException.
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
        throws CoreException
    {
        getImpl().setInitializationData(config, propertyName, data);
    }

    public void createPageControls(Composite pageContainer)
    {
        getImpl().createPageControls(pageContainer);
    }

    public void dispose()
    {
        getImpl().dispose();
    }

    public IWizardContainer getContainer()
    {
        return getImpl().getContainer();
    }

    public void setContainer(IWizardContainer wizardContainer)
    {
        getImpl().setContainer(wizardContainer);
    }

    public Image getDefaultPageImage()
    {
        return getImpl().getDefaultPageImage();
    }

    public IDialogSettings getDialogSettings()
    {
        return getImpl().getDialogSettings();
    }

    public void addPages()
    {
        // JFace Wizard.addPage makes the impl each page's wizard. The loop then points every page
        // back at this wrapper, so page callbacks go through it.
        getImpl().addPages();
        IWizardPage[] pages = getImpl().getPages();
        for (int i = 0; i < pages.length; i++)
        {
            pages[i].setWizard(this);
        }
    }

    public IWizardPage getNextPage(IWizardPage page)
    {
        return getImpl().getNextPage(page);
    }

    public IWizardPage getPage(String name)
    {
        return getImpl().getPage(name);
    }

    public int getPageCount()
    {
        return getImpl().getPageCount();
    }

    public IWizardPage[] getPages()
    {
        return getImpl().getPages();
    }

    public IWizardPage getPreviousPage(IWizardPage page)
    {
        return getImpl().getPreviousPage(page);
    }

    public IWizardPage getStartingPage()
    {
        return getImpl().getStartingPage();
    }

    public RGB getTitleBarColor()
    {
        return getImpl().getTitleBarColor();
    }

    public String getWindowTitle()
    {
        return getImpl().getWindowTitle();
    }

    public boolean isHelpAvailable()
    {
        return getImpl().isHelpAvailable();
    }

    public boolean needsPreviousAndNextButtons()
    {
        return getImpl().needsPreviousAndNextButtons();
    }

    public boolean needsProgressMonitor()
    {
        return getImpl().needsProgressMonitor();
    }

    public boolean performCancel()
    {
        return getImpl().performCancel();
    }

    public boolean canFinish()
    {
        return getImpl().canFinish();
    }

    public boolean performFinish()
    {
        // Adds a new task to the scheduler, or replaces the edited one, once the start-time page
        // passes validation.
        return getImpl().performFinish();
    }
}
