package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.CodeProAntPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Super class for Export Wizard pages specifying the export set.
 */
public abstract class ExportSetSpecificationPage extends ExportSetPage {
    // Configuration preferences
    /** Preference controlling execute on finish operation */
    private static final String EXECUTE_ON_FINISH =
        "export.set.execute.on.finish";
    /** Checkbox indicating whether to execute on finish **/
    Button  _executeOnFinishCheckbox;

    /**
     * Constructor
     */
    protected ExportSetSpecificationPage(String pageName, String title, ImageDescriptor titleImage, ExportSetPage.Model model) {
        super(pageName, title, titleImage, model);
    }
    /**
     * Answer <code>true</code> if the export set is unmodified, was saved, or the
     * user chose not to save it.  Answer <code>false</code> if the user cancelled
     * or the save failed.
     */
    protected boolean checkSaveExportSet() {

        ExportSet exportSet;
        MessageDialog dialog;
        int answer;
        {
            exportSet = getExportSet();
            if (exportSet == null) {
                return true;
            }
            if( !exportSet.isModified()) {
                return true;
            }
            // Button order fixes the answers: 0 is Yes and the default, 1 is No, and 2 is Cancel.
            dialog = new MessageDialog(getShell(),
                                       "Save modified Export Set?",
                                       null,
                                       "Do you want to save the changes to the current export set?",
                                       MessageDialog.QUESTION,
                                       new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL},
                                       0);
            answer = dialog.open();
            // Closing the dialog without a button returns SWT.DEFAULT, which is treated like
            // Cancel and keeps the wizard open.
            if ((answer == 2) || (answer == SWT.DEFAULT)) {    // CANCEL or dialog closed
                return false;
            }
            if (answer == 1) {    // NO
                return true;
            }
            // After Yes, the wizard may close only if the save succeeds.
            return (getModel().saveExportSet(getShell()));
        }
    }

    /**
     * Creates the checkbox indicating the export set can be executed upon
     * completion (after Finish pressed) */
    protected void createExecuteCheckbox(Composite composite) {

    	GridData data;
    	_executeOnFinishCheckbox = new Button(composite, SWT.CHECK);
		_executeOnFinishCheckbox.setText("Execute on Finish");
		_executeOnFinishCheckbox.setToolTipText(
            "If checked, then the export set will be executed when the finish button is clicked");
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
		_executeOnFinishCheckbox.setLayoutData(data);
		// The preference is static and shared by every page of this class, so the box starts from
		// the last value chosen anywhere. Each click writes it straight back.
		_executeOnFinishCheckbox.setSelection(getExecuteOnFinish());
        _executeOnFinishCheckbox.addSelectionListener(
		    new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent event) {
                    setExecuteOnFinish(_executeOnFinishCheckbox.getSelection());
			    }
		    });
    }
    /**
     * Update the contents of the page from the model property settings.
     */
    protected abstract void updateContent();
    /**
     * Set page visible.
     */
    public void setVisible(boolean visible) {

        IWizardPage page;
        if (visible) {
            // The previous page pushes its edits into the shared model before updateContent reads
            // from it. The checkbox is resynced because another page may have changed the
            // preference.
            page = getPreviousPage();
            if (page instanceof ExportSetPage) {
                ((ExportSetPage)page).updateModel();
            }
            if (_executeOnFinishCheckbox != null) {
                _executeOnFinishCheckbox.setSelection(getExecuteOnFinish());
            }
            updateContent();
        }
        super.setVisible(visible);
    }
    /**
     * Finish the wizard operation.
     */
    public boolean finish() {

        IFile exportSetFile;
        ExportSet exportSet;
        {
            // Save the export set model
            if (!getModel().saveExportSet(getShell())) {
                return false;
            }
            // Be sure to include the export set that was just modified or created
            exportSetFile = getExportSetFile();
            if (exportSetFile != null) {
                // Recorded even when the set is not executed, so it appears in the selection table
                // next time.
                ExportSettings.addExportSetPathName(exportSetFile.getFullPath().toString());
            }
            // If the export set should not be executed, then we've finished
            if ((_executeOnFinishCheckbox != null) && !_executeOnFinishCheckbox.getSelection()) {
                // Reached only when the page has a checkbox and it is clear; pages without one go
                // on to execute.
                return true;
            }
            // If an export set was not specified, we're done
            if (exportSetFile == null) {
                return true;
            }
            // Otherwise, execute the export set
            ExportSettings.setLastExportSet(exportSetFile);
            exportSet = getExportSet();
            return executeExportSet(
            	exportSet.getDefaultTaskNameOrNull(),
            	exportSetFile);
        }
    }
    /**
     * Cancel the wizard operation, offering to save a modified export set.
     * <p>Return <code>true</code> if the wizard may be closed,
     * and <code>false</code> otherwise.
     */
    public boolean cancel() {
        return checkSaveExportSet();
    }
    //******************************************************************************************************
    //* Helper methods.
    //******************************************************************************************************
    /**
    * Gets the value of the preference for executing the export set upon completion.
    */
    private static boolean getExecuteOnFinish() {

        Preferences store;
        {
            store = CodeProAntPlugin.getDefault().getPluginPreferences();
            // Answers false when the preference was never set and no default is registered.
            return store.getBoolean(EXECUTE_ON_FINISH);
        }
    }
    /**
    * Sets the value of the preference for executing the export set upon completion.
    */
    static void setExecuteOnFinish(boolean value) {

        Preferences store;
        {
            store = CodeProAntPlugin.getDefault().getPluginPreferences();
            store.setValue(EXECUTE_ON_FINISH, value);
        }
    }

}
