/*
 * A scheduler wizard page where the user picks an export set file, which is then reported as the
 * Ant file to run. createSelectionFields builds the selection panel, and
 * createSchedulerPageControls attaches a listener to it after the superclass setup, so it relies
 * on the panel already existing by then. Page completeness tracks whether a file is selected,
 * whether the file is picked in the panel or passed to setAntFile.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.ant.ui.CodeProAntUIPlugin;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetSelectionPanel;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ExportSetTaskPage extends AbstractAntSelectionPage {

    private ExportSetSelectionPanel    _selectionPanel;

    public  ExportSetTaskPage() {
        super(
            "execute export set",
            "Execute Export Set",
            CodeProAntUIPlugin.getImageDescriptor("export_set_title_image.gif"));
    }

    protected void createSchedulerPageControls(Composite parent) {

        super.createSchedulerPageControls(parent);
        // The page is complete only while an export set file is selected. This is rechecked on
        // each panel selection and in setAntFile.
        setPageComplete(getAntFile() != null);

        _selectionPanel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setPageComplete(getAntFile() != null);
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            getControl(),
            "com.lanrivia.assist.eclipse.scheduler_export_set_task_page_context");
    }

    /**
     * The panel is the only control this page adds, and it fills its grid cell both ways.
     */
    protected void createSelectionFields(Composite parent) {

        _selectionPanel = new ExportSetSelectionPanel(parent, SWT.NONE, false, "Select an Export Set:");
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        _selectionPanel.setLayoutData(data);
    }

    /**
     * May return null when nothing is selected, and every completeness check tests exactly that.
     */
    public IFile getAntFile() {
        return _selectionPanel.getSelectedFile();
    }

    /**
     * Updating the panel does not pass through the selection listener, so completeness is set
     * again here.
     */
    public void setAntFile(IFile file) {
        _selectionPanel.setSelectedFile(file);
        setPageComplete(getAntFile() != null);
    }

}
