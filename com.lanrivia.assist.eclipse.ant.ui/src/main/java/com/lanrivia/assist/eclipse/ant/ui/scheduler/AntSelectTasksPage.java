/*
 * Wizard page for picking an Ant build file from a workspace project and checking which of its
 * targets to run, in a chosen order. The project combo lists only projects whose root holds
 * build.xml. Choosing a project sets antFile, gives it to the checkbox viewer as input and reloads
 * the default target. The content provider and the static helpers parse the file through ExportSet
 * to get target names. Checks are kept in selectedTargets in the order they were made, and the
 * label provider shares that Vector to show each checked target's position after its name.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.ant.ui.CodeProAntUIPlugin;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class AntSelectTasksPage extends AbstractAntSelectionPage implements ICheckStateListener {

    /**
     * Builds each row's text from the target name, adding a default marker and the 1-based
     * position in the shared selection list; with default "compile" and selection [clean,
     * compile], the row reads "compile (Default) [2]".
     */
    static class TargetsListLabelProvider extends LabelProvider {

        /**
         * Same Vector the page fills and empties; while it is null no position is shown.
         */
        private Vector						selectedTargets;
        private String				        defaultTarget;

        TargetsListLabelProvider() {
            selectedTargets = null;
            defaultTarget = null;
        }

        public String getText(Object model) {

            if (model instanceof String) {
                String targetToDisplay = (String) model;
                StringBuffer result = new StringBuffer(targetToDisplay);
                if (targetToDisplay.equals(defaultTarget))
                    result.append(" (Default)");

                if (selectedTargets != null) {
                    int targetIndex = selectedTargets.indexOf(model);
                    if (targetIndex >= 0) {
                        result.append(" [");
                        result.append((targetIndex + 1));
                        result.append("]");
                    }
                }
                return result.toString();
            } else {
                // Input that is not a string falls back to toString, with a fixed text for null.
                return ((model != null) ? model.toString() : "<null>");
            }
        }

        public void setDefaultTarget(String name) {
            defaultTarget = name;
        }

        public void setSelectedTargets(Vector value) {
            selectedTargets = value;
        }
    } // LabelProvider

    /**
     * Turns the viewer's input into target names: an IFile or File is parsed, and anything else,
     * including a null input before a project is chosen, yields no rows.
     */
    class TargetsListContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {

            if (inputElement instanceof IFile) {
                return getTargets((IFile) inputElement);
            } else if (inputElement instanceof File) {
                return getTargets((File)inputElement);
            } else {
                return NO_TARGETS;
            }
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

        public void dispose() {

        }

    } // ContentProvider

    /**
     * Shared empty result returned when a file is absent or cannot be read.
     */
    private static final String[] NO_TARGETS = new String[0];
    /**
     * Returned by getDefaultTarget when the file is null or reading fails.
     */
    private static final String   NO_DEFAULT_TARGET = "";

    /**
     * Resolves the workspace file to its filesystem location and delegates; a null file gives no
     * targets.
     */
    public static String[] getTargets(IFile file) {
        if (file != null) {
             return getTargets(file.getLocation());
        } else {
            return NO_TARGETS;
        }
    }

    public static String[] getTargets(IPath path) {
        if (path != null) {
            return getTargets(path.toFile());
        } else {
           return NO_TARGETS;
        }
    }

    /**
     * Parses the whole file with ExportSet on every call; any exception is logged and reported as
     * no targets, so callers never see the failure.
     */
    public static String[] getTargets(File file) {

        try {
            return ExportSet.fromFile(file).getAllTaskNames();
        } catch (Exception ex) {
            Logger.log(ex);
            return NO_TARGETS;
        }
    }

    /**
     * Workspace-file variant; a null file yields the empty default.
     */
    public static String getDefaultTarget(IFile file) {
        if (file != null) {
            return getDefaultTarget(file.getLocation().toFile());
        } else {
            return NO_DEFAULT_TARGET;
        }
    }

    /**
     * Any exception while parsing is logged and the empty default returned.
     */
    public static String getDefaultTarget(File file) {

        try {
            return ExportSet.fromFile(file).getDefaultTaskNameOrNull();
        } catch (Exception ex) {
            Logger.log(ex);
            return NO_DEFAULT_TARGET;
        }
    }


    /**
     * Build file name looked for at each project root, both when filling the combo and when a
     * project is chosen.
     */
    public static final String		ANT_BUILD_FILE = "build.xml";

    private final TargetsListLabelProvider 	targetLabelProvider     = new TargetsListLabelProvider();
    private final TargetsListContentProvider targetContentProvider  = new TargetsListContentProvider();
    /**
     * Checked targets in check order; restorePreviousSelectedTargets replaces the whole Vector
     * rather than editing it.
     */
    private Vector						    selectedTargets         = new Vector();
    private CheckboxTableViewer		        listViewer;
    /**
     * While null, restorePreviousSelectedTargets does nothing; an empty array means check the
     * default target instead.
     */
    private String[]				        initialTargetSelections;
    private Combo					        comboProjectList;
    private IFile					        antFile;

    private static final int				SIZING_SELECTION_WIDGET_HEIGHT = 150;
    private static final int				SIZING_SELECTION_WIDGET_WIDTH  = 200;


    public AntSelectTasksPage() {
        this("execute ant script", "Execute Ant Script", null);
        setImageDescriptor(CodeProAntUIPlugin.getImageDescriptor("ant_title_image.gif"));
    }

    protected AntSelectTasksPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Appends a newly checked target or removes an unchecked one, so numbering follows check
     * order: checking a, b, c and then unchecking a leaves b [1] and c [2]. The refresh is needed
     * because other rows' labels change too, and updateButtons makes the wizard re-read
     * isPageComplete.
     */
    public void checkStateChanged(CheckStateChangedEvent e) {

        String checkedTarget = (String) e.getElement();

        if (e.getChecked())
            selectedTargets.addElement(checkedTarget);
        else
            selectedTargets.removeElement(checkedTarget);

        targetLabelProvider.setSelectedTargets(selectedTargets);
        listViewer.refresh();
        getWizard().getContainer().updateButtons();

    }

    /**
     * Uses listViewer right after the super call, so the viewer must already exist by the time
     * super returns.
     */
    protected void createSchedulerPageControls(Composite parent) {

        super.createSchedulerPageControls(parent);
        restorePreviousSelectedTargets();
        listViewer.addCheckStateListener(this);
        listViewer.refresh();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            getControl(),
            "com.lanrivia.assist.eclipse.scheduler_ant_build_task_page_context");
    }

    protected void createSelectionFields(Composite parent) {

        Composite       composite = new Composite(parent, SWT.NULL);
        GridLayout      layout;
        GridData        data;
        Label           label;


        data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);

        layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        label = new Label(composite, SWT.NONE);
        label.setText("Buildable Projects");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        comboProjectList = new Combo(composite, SWT.DROP_DOWN);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.horizontalSpan = 3;
        data.grabExcessHorizontalSpace = true;
        comboProjectList.setLayoutData(data);
        // Only projects with build.xml at their root are offered.
        IProject[]projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i=0; i<projects.length; i++){
            IFile aFile = projects[i].getFile(ANT_BUILD_FILE);
            if (aFile.exists()){
                comboProjectList.add(projects[i].getName());
            }
        }

        comboProjectList.addSelectionListener( new SelectionListener()
        {

            // Choosing a project loads its build file and default target check, then refreshes the
            // wizard buttons; the default-selection handler below does the same.
            public void widgetSelected(SelectionEvent e)
            {
                String name = comboProjectList.getText();
                setPageComplete(true);
                setSelectedProject(name);
                getWizard().getContainer().updateButtons();

            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                String name = comboProjectList.getText();
                setPageComplete(true);
                setSelectedProject(name);
                getWizard().getContainer().updateButtons();

            }
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Available Targets");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        listViewer = CheckboxTableViewer.newCheckList(
            composite,
            SWT.CHECK | SWT.BORDER);

        data = new GridData(GridData.FILL_BOTH);
        data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
        data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
        data.horizontalSpan = 3;
        listViewer.getTable().setLayoutData(data);
        listViewer.setLabelProvider(targetLabelProvider);
        listViewer.setContentProvider(targetContentProvider);
        // antFile has not been set yet here, so the content provider returns no targets until a
        // project is chosen.
        listViewer.setInput(antFile);

        // Sorts rows by name ignoring case; this changes display order only, not the numbers,
        // which come from check order.
        listViewer.setSorter(new ViewerSorter() {

            public int compare(Viewer viewer, Object o1, Object o2) {
                return ((String) o1).compareToIgnoreCase((String) o2);
            }

        });

    }

    public String getSelectedProject() {
        return comboProjectList.getText();
    }

    public IFile getAntFile() {
        return antFile;
    }

    /**
     * Copies the check-ordered list into a new array.
     */
    public String[] getSelectedTargets() {
        return (String[]) selectedTargets.toArray(new String[selectedTargets.size()]);
    }

    /**
     * Complete when at least one target is checked or the argument text is not blank.
     */
    public boolean isPageComplete() {

        if (selectedTargets.size() <= 0 && getArguments().trim().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resets initialTargetSelections to empty before restoring, so switching projects checks only
     * the new file's default target.
     */
    public void setSelectedProject(String projectName) {
        IProject proj=ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        antFile=proj.getFile(ANT_BUILD_FILE);
        comboProjectList.setText(proj.getName());
        listViewer.setInput(antFile);
        targetLabelProvider.setDefaultTarget(getDefaultTarget(antFile));

        initialTargetSelections = NO_TARGETS;
        restorePreviousSelectedTargets();
    }

    public void setInitialTargetSelections(String[] value) {

        // The names are applied at once only if antFile is already set; otherwise the restore
        // returns early.
        initialTargetSelections = value;
        restorePreviousSelectedTargets();

    }

    /**
     * Checks the initially selected targets, or the default target when
     * no initial selection is given.
     */
    protected void restorePreviousSelectedTargets() {

        if (antFile == null || initialTargetSelections == null)
            return;

        // Names in initialTargetSelections that the file does not define are dropped, and kept
        // ones follow the given order: ["test", "missing", "clean"] against targets clean and test
        // gives test [1], clean [2].
        Vector result = new Vector();
        String[] availableTargets = getTargets(antFile);
        String defaultTarget = getDefaultTarget(antFile);

        // Clears every check first, because the new selection replaces the old one instead of
        // adding to it.
        listViewer.setAllChecked(false);

        if (initialTargetSelections.length != 0) {

            for (int i = 0; i < initialTargetSelections.length; i++) {

                String currentTargetName = initialTargetSelections[i];

                for (int j = 0; j < availableTargets.length; j++) {

                    if (availableTargets[j].equals(currentTargetName)) {
                        result.addElement(availableTargets[j]);
                        listViewer.setChecked(availableTargets[j], true);
                    }
                }
            }
        } else {

            boolean found = false;

            // Stops at the first match; when the default is not among the targets, nothing is
            // checked and the list stays empty.
            for (int j = 0; (!found) && j < availableTargets.length; j++) {

                if (availableTargets[j].equals(defaultTarget)) {
                    result.addElement(availableTargets[j]);
                    listViewer.setChecked(availableTargets[j], true);
                    found = true;
                }
            }
        }

        // The new Vector must also go to the label provider, or the labels would keep numbering
        // against the old one.
        selectedTargets = result;
        targetLabelProvider.setSelectedTargets(selectedTargets);
        listViewer.refresh();
    }
}
