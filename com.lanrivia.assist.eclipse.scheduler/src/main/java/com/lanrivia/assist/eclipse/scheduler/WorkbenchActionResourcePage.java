/*
 * Second wizard page, which lets the user pick a working set of resources for the action chosen on
 * the preceding WorkbenchActionPage. Each time the page's visibility changes, it restricts the
 * WorkingSetPanel using the action's SelectionSpecification. Each change of working-set selection
 * then rechecks whether the resource count fits that specification, showing an error and blocking
 * completion when it does not. The action is always read from the previous page, so that page must
 * be a WorkbenchActionPage with an action selected.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.scheduler.WorkbenchActionTask.SelectionSpecification;
import com.lanrivia.assist.eclipse.scheduler.WorkbenchActionTask.WorkbenchAction;
import com.lanrivia.assist.eclipse.workingset.IWorkingSetSelectionListener;
import com.lanrivia.assist.eclipse.workingset.WorkingSetPanel;
import com.lanrivia.assist.eclipse.workingset.WorkingSetSelectionEvent;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkingSet;

/**
 * Wizard page that follows the action selection page.  Allows a user to select  
 * zero or more resources in the system within a selection specification. 
 *
 */
public class WorkbenchActionResourcePage extends ScheduledTaskWizardPage
{

    /**
     * Banner loaded from images/resources_wiz.gif in the scheduler plugin.
     */
    public static ImageDescriptor BANNER = createBannerImageDescriptor("resources_wiz");
    
    private static final int SIZING_SELECTION_WIDGET_WIDTH = 50;

    private static final int SIZING_SELECTION_WIDGET_HEIGHT = 200;

    private WorkingSetPanel _workingSetPanel;

    public WorkbenchActionResourcePage()
    {
        super("Workbench Action Resource", "Select Resources for the Action", BANNER);
    }

    /**
     * Create an image descriptor for the wizard banner.
     * @param name the name of the image file
     */
    private static ImageDescriptor createBannerImageDescriptor(String name)
    {
        return ImageUtil.getImageDescriptor(CodeProSchedulerPlugin.getDefault(), new StringBuffer("images/").append(name).append(".gif").toString());
    }

    protected void createSchedulerPageControls(Composite parent)
    {
        Composite mainPanel = new Composite(parent, SWT.NONE);
        GridLayout mainLayout = new GridLayout();
        mainPanel.setLayout(mainLayout);

        _workingSetPanel = new WorkingSetPanel(mainPanel, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Height hint derived by CodeProUI from the fraction 0.50f of the screen height.
        data.heightHint = CodeProUI.screenHeightHint(0.50f);
        _workingSetPanel.setLayoutData(data);

        // Keeps the error message and page completion in step with each working-set change.
        _workingSetPanel.addWorkingSetSelectionListener(new IWorkingSetSelectionListener()
        {

            public void selectionChanged(WorkingSetSelectionEvent event)
            {
                updatePageComplete();
            }
        });
        
        HelpUtilities.setHelp(mainPanel, "com.lanrivia.assist.eclipse.scheduler_workbench_action_task_page_context");

        setControl(mainPanel);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible)
    {
        // Runs on both showing and hiding. It relies on an action being selected on the previous
        // page, which that page's getNextPage requires before it offers this page.
        super.setVisible(visible);

        // update the resource filter based on the selected action
        _workingSetPanel.setResourceFilter(getSelectedAction().getSelectionSpecification());
        _workingSetPanel.setFocus();
    }

    /**
     * Return the currently selected working set
     */
    public IWorkingSet getWorkingSet()
    {
        return _workingSetPanel.getSelection();
    }

    /**
     * Sets the working set
     */
    public void setWorkingSet(IWorkingSet workingSet)
    {
        _workingSetPanel.setSelection(workingSet);
    }

    /**
     * Selects the given resources in the working set panel.
     */
    public void selectResources(IResource[] resources)
    {
        _workingSetPanel.selectResources(resources);
    }

    private WorkbenchActionTask.WorkbenchAction getSelectedAction()
    {
        // The wizard must put a WorkbenchActionPage before this page, or this cast fails.
        WorkbenchActionPage page = (WorkbenchActionPage) getPreviousPage();
        return page.getSelectedAction();
    }

    private IWorkspaceRoot getWorkspaceRoot()
    {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
    
    /**
     * Display an error message or turn off any error message
     * if the selected resources meet the selection requirements
     */
    private void updatePageComplete()
    {
        WorkbenchAction action = getSelectedAction();
        if(action==null)
        {
            // With no action, the current message and completion state are left unchanged.
            return;
        }
        
        SelectionSpecification spec = action.getSelectionSpecification();
        
        // Actions that take no resources need nothing from this page, so it is complete with no
        // error.
        if(!spec.acceptsResources())
        {
            setErrorMessage(null);
            setPageComplete(true);
            return;
        }
        
        // Counts the resources contained in the selected working set, as reported by
        // WorkingSetUtils.
        int count=WorkingSetUtils.resourcesIn(_workingSetPanel.getSelection()).length;

        String msg=null;
        if(!spec.acceptsCount(count))
        {
            String description = spec.getCountDescription();
            // For example, 3 selected resources that the spec rejects produce "3 resources
            // selected, but " followed by the spec's count description and " required".
            msg=count+" resources selected, but "+description+" required";
        }
        
        // A null message clears any earlier error, and the page is complete only when there is no
        // error.
        setErrorMessage(msg);
        setPageComplete(msg==null);
    }
}
