/*
 * Wizard that builds a JavaProgramTask from the fields of a JavaProgramPage. init takes a default
 * type from the first selected file, compilation unit or type. createPageControls fills the page
 * from the task being edited, or, if there is none, from that default. createTask and
 * getDefaultTaskName read the page fields back.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * @see ScheduledTaskWizard
 */
public class JavaProgramWizard extends ScheduledTaskWizard {
    /**
     * Type preselected from the workbench selection; stays null when nothing usable is selected or
     * its primary type cannot be found.
     */
    private IType _selectedType;
    private JavaProgramPage _javaProgramPage;

    public JavaProgramWizard() {
        setWindowTitle("New Java Program Task");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        if (selection != null) {
            try {
                // If the currently selected element is a IFile, ICompilationUnit or IType
                // use it as the default selection in the Java type page.
                Object selectedObject = selection.getFirstElement();
                // Only the first selected element counts; other element kinds leave the default
                // unset.
                if (selectedObject instanceof IFile)
                    _selectedType = CodeProUtils.getPrimaryType((IFile)selectedObject);
                else if (selectedObject instanceof ICompilationUnit)
                    _selectedType =
                        CodeProUtils.getPrimaryType((ICompilationUnit) selectedObject);
                else if (selectedObject instanceof IType)
                    _selectedType = (IType) selectedObject;
            }
            catch (CoreException ex) {
                // No default type is preselected
            }
        }
    }

    public void addPages() {
        _javaProgramPage = new JavaProgramPage();
        addPage(_javaProgramPage);
        // The Java program page is added before the pages the base wizard adds, so it comes first.
        super.addPages();
    }

    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);

        JavaProgramTask task = (JavaProgramTask) getOriginalTask();

        // An existing task being edited takes priority over the selection; a new task from a
        // selection always starts with debug off.
        if (task != null) {
            _javaProgramPage.setProjectName(task.getProjectName());
            _javaProgramPage.setTypeName(task.getTypeName());
            _javaProgramPage.setDebug(task.getDebug());
        }
        else if (_selectedType != null) {
            _javaProgramPage.setProjectName(_selectedType.getJavaProject().getElementName());
            _javaProgramPage.setTypeName(_selectedType.getFullyQualifiedName());
            _javaProgramPage.setDebug(false);
        }
    }

    public String getDefaultTaskName() {
        String typeName = getTypeName();
        // Strips the package: "com.acme.Main" gives "Run: Main", and a name with no dot gives
        // lastIndexOf -1 + 1 = 0, keeping the whole name.
        typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
        return new StringBuffer("Run: ")
                .append(typeName)
                .toString();
    }

    public IScheduledTask createTask() {
        // The task constructor rejects an empty project or type name, so the page must hold both
        // before this is called.
        return new JavaProgramTask(getProjectName(), getTypeName(), getDebug());
    }

    public String getProjectName() {
        return _javaProgramPage.getProjectName();
    }

    public String getTypeName() {
        return _javaProgramPage.getTypeName();
    }

    public boolean getDebug() {
        return _javaProgramPage.getDebug();
    }

}
