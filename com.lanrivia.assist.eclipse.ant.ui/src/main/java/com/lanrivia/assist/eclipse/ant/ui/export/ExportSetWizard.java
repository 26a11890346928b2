package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.ui.CodeProAntUIPlugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This wizard allows users to select, edit, and execute Export Sets.
 * <p>It consists of three pages sharing one model:
 * <ul>
 *  <li>a selection page for choosing an existing export set,
 *  <li>a definition page for editing the export set,
 *  <li>a properties page for editing the export set's properties.
 * </ul>
 */
public class ExportSetWizard extends Wizard implements IExportWizard {

    /**
     * One model is shared by all three pages, so edits made on one page are seen by the others.
     */
    private final ExportSetPage.Model _sharedModel;
    private final ExportSetSelectionPage _selectionPage;
    private final ExportSetDefinitionPage _definitionPage;
    private final ExportSetPropertiesPage _argumentPage;

    // ******************************************************************************************************
    // * Public API
    // ******************************************************************************************************
    /**
     * Constructor
     */
    public ExportSetWizard() {

        super();
        _sharedModel = new ExportSetPage.Model();
        _selectionPage = new ExportSetSelectionPage(_sharedModel);
        _definitionPage = new ExportSetDefinitionPage(_sharedModel);
        _argumentPage = new ExportSetPropertiesPage(_sharedModel);
        setDefaultPageImageDescriptor(CodeProAntUIPlugin.getImageDescriptor("export_set_title_image.gif"));
    }

    /**
     * Adds the pages to the wizard.
     */
    public void addPages() {
        addPage(_selectionPage);
        addPage(_definitionPage);
        addPage(_argumentPage);
    }

    /**
     * Initialize the receiver.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The properties page takes no init call.
        _selectionPage.init(workbench, selection);
        _definitionPage.init(workbench, selection);
    }

    /**
     * Answer whether the current page allows the wizard to finish.
     */
    public boolean canFinish() {
        // Every page added must be an ExportSetPage. canFinish, finish and cancel all defer to
        // whichever page is showing, so the outcome depends on the current page.
        return ((ExportSetPage) getContainer().getCurrentPage()).canFinish();
    }

    /**
     * Perform the finish operation.
     */
    public boolean performFinish() {
        return ((ExportSetPage) getContainer().getCurrentPage()).finish();
    }

    /**
     * Performs any cancel behavior.
     */
    public boolean performCancel() {
        return ((ExportSetPage) getContainer().getCurrentPage()).cancel();
    }

}
