/*
 * Builds the list of files for a ruleset import and decides whether the wizard may go on. Files
 * chosen in a multi-select dialog are checked for existence, type and readability, then wrapped in
 * FileToImport and added to the importer, which owns the list. The checkbox table reads that list
 * back through its content provider. Checking a row marks that file exclusive, and removal by
 * button or by Delete/Backspace takes the selected file out of both the importer and the table.
 * After each change, testPageConditions recomputes whether the page is complete.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.CannotImportException;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.FBFilterFileReader;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.FileToImport;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.Importer;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The page where the user selects which files they would like to import.
 */
public class SelectFilesWizardPage extends WizardPage {

    /**
     * The importer associated with this wizard.
     */
    Importer importer;

    /**
     * Viewer over the table whose input is the importer itself; the label provider reaches it
     * through the page so it can set checkboxes.
     */
    CheckboxTableViewer cbTableViewer;
    /**
     * The table of files that will be used in the import operation. The first
     * column can be selected to mark the file as exclusive.
     */
    Table table;

    /**
     * The column containing checkboxes indicating whether an add file selection
     * is exclusive.
     */
    private TableColumn exclusive;
    /**
     * The column containing the type of each file.
     */
    private TableColumn filetype;
    /**
     * The column containing the name of each file.
     */
    private TableColumn filename;
    /**
     * The column containing the path to each file.
     */
    private TableColumn location;

    /**
     * Creates the page for the given importer.
     */
    public SelectFilesWizardPage(Importer importer) {
        // Because getName is overridden, a lookup by name finds this page under "Select Files",
        // not under this key.
        super("selectFilesPage"); //$NON-NLS-1$
        setTitle("Select Files");
        setDescription("Select the files to be imported.");
        this.importer = importer;
    }

    public String getName() {
        return "Select Files";
    }


    public void setVisible(boolean visible) {
        // The table is reloaded from the importer before the page is shown, so the rows match the
        // importer's current list when it appears.
        if (visible) {
            updateTable();
        }
        super.setVisible(visible);
    }

    /**
     * Creates the controls for this page.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0; gridLayout.marginWidth = 0;
        container.setLayout(gridLayout);
        setControl(container);

        // Create the table:
        table = new Table(container,
                SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        // SWT.CHECK gives every row a checkbox, which the viewer uses for the exclusive flag;
        // SWT.SINGLE allows one selected row, which the removal code relies on by reading a single
        // selection index.
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        cbTableViewer = new CheckboxTableViewer(table);
        cbTableViewer.addCheckStateListener(new MyCheckStateListener());
        cbTableViewer.setLabelProvider(new FileToImportLabelProvider(this));
        cbTableViewer.setContentProvider(new FileToImportContentProvider());
        // Setting the importer as input here fills the table with any files it already holds.
        cbTableViewer.setInput(importer);

        // The viewer returns the same Table built above, so this reassignment keeps the field
        // pointing at that control.
        table = cbTableViewer.getTable();
        table.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Check for backspace or delete key:
                if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
                    // getSelectionIndex is -1 when nothing is selected, and the viewer then yields
                    // null, so the key press removes nothing but still re-validates.
                    FileToImport toRm = (FileToImport)cbTableViewer.getElementAt(table.getSelectionIndex());
                    if (toRm != null) {
                        importer.removeFileToImport(toRm);
                        // Removing the element from the viewer directly keeps the rows in step
                        // with the importer without reloading the whole table.
                        cbTableViewer.remove(toRm);
                    }
                    testPageConditions();
                }
            }
        });
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Column 0 shows only the row checkbox; its text is always empty.
        exclusive = new TableColumn(table, SWT.CENTER);
        exclusive.setWidth(60);
        exclusive.setText("Exclusive");
        exclusive.setAlignment(SWT.CENTER);
        filetype = new TableColumn(table, SWT.NONE);
        filetype.setWidth(100);
        filetype.setText("File Type");
        filename = new TableColumn(table, SWT.NONE);
        filename.setWidth(100);
        filename.setText("File Name");
        location = new TableColumn(table, SWT.NONE);
        location.setWidth(400);
        location.setText("Location");

        // Create the button row:
        Composite buttonRow = new Composite(container, SWT.NONE);
        buttonRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns place the Add and Remove buttons side by side.
        gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0; gridLayout.marginWidth = 0;
        buttonRow.setLayout(gridLayout);
        Button addButton = new Button(buttonRow, SWT.PUSH);
        addButton.setText("Add...");
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                FileDialog fd = new FileDialog(getShell(), SWT.MULTI | SWT.OPEN);
                fd.setText("Select a ruleset file to import");
                // One filter entry holding two patterns separated by a semicolon shows both file
                // types at once.
                fd.setFilterExtensions(new String[] {"*.fbprefs;*.xml"});
                fd.open();

                // The names are read straight after the dialog closes; each one is joined to the
                // dialog's directory and passed to addFile, which reports failures one file at a
                // time.
                String[] fileNames = fd.getFileNames();
                String filterPath = fd.getFilterPath();
                for (int i = 0; i < fileNames.length; i++) {
                    addFile(new File(filterPath, fileNames[i]));
                }
                // The table is reloaded in full from the importer so every accepted file appears,
                // then the page is re-validated.
                updateTable();
                testPageConditions();
            }
        });

        Button removeButton = new Button(buttonRow, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                FileToImport toRm = (FileToImport)cbTableViewer.getElementAt(table.getSelectionIndex());
                if (toRm != null) {
                    importer.removeFileToImport(toRm);
                    cbTableViewer.remove(toRm);
                }
                testPageConditions();
            }
        });
        // Validation at creation sets the page state for whatever files the importer already
        // holds.
        autosizeTable();
        testPageConditions();
    }

    /**
     * Reloads every row from the importer and repacks the columns; the importer's list is the only
     * source of rows.
     */
    final void updateTable() {
        cbTableViewer.setInput(importer);
        autosizeTable();
    }
    
    private void autosizeTable()
    {
        exclusive.pack();
        filetype.pack();
        filename.pack();
        location.pack();

    }

    /**
     * Adds the passed-in file to the list of files to import. If any errors
     * occur during the process, shows a dialog with an appropriate error
     * message.
     * @param f The file to add to the import list.
     * @return <code>true</code> if the import was successful, and <code>false</code>
     *  otherwise.
     */
    final boolean addFile(File f) {
        // The checks run in order (missing, not a plain file, unreadable), and the first failure
        // shows one warning and falls through to return false.
        if (!f.exists()) {
            MessageDialog.openWarning(getShell(), "Error reading file",
                    new StringBuffer("The file \"").append(f)
                    .append("\" does not exist.").toString());
        } else if (!f.isFile()) {
            MessageDialog.openWarning(getShell(), "Error reading file",
                    new StringBuffer("The file \"").append(f)
                    .append("\" appears to be a directory.").toString());
        } else if (!f.canRead()) {
            MessageDialog.openWarning(getShell(), "Error reading file",
                    new StringBuffer("The file \"").append(f)
                    .append("\" exists, but could not be read.").toString());
        } else {
            // The FileToImport constructor or the importer can reject the file with
            // CannotImportException, which becomes a warning and a false result.
            try {
                importer.addFileToImport(new FileToImport(f));
                return true;
            } catch (CannotImportException e) {
                MessageDialog.openWarning(getShell(), "Unreadable file",
                        new StringBuffer("The importer does not yet support importing this type of file. (").append(f).append(")\n")
                        .append("If you would like us to support this, please contact CodePro support, and tell us what program created the file. ")
                        .append("We might be able to add support.").toString());
            }
        }
        return false;
    }

    /**
     * Applies all of the tests to the page to determine whether or not it is
     * complete.
     * @return <code>true</code> if there is a file not marked as exclusive,
     *  and <code>false</code> otherwise.
     */
    final boolean testPageConditions() {
        // Make sure there is at least one file that isn't marked as exclusive,
        // or if there is one, that it is a FindBugs exclusive filter
        boolean hasAnInclusiveFile = false;
        // The loop stops at the first file not marked exclusive; an exclusive file sets the second
        // flag only when its reader is an FBFilterFileReader.
        boolean hasAnFBExclusiveFilter = false;
        if (!importer.getFilesToImport().isEmpty()) {
            Iterator it = importer.getFilesToImport().iterator();
            while (it.hasNext() && !hasAnInclusiveFile) {
                FileToImport current = (FileToImport)it.next();
                if (!current.isExclusive()) {
                    hasAnInclusiveFile = true;
                } else if (current.getReader() instanceof FBFilterFileReader) {
                    hasAnFBExclusiveFilter = true;
                }
            }
            // Example: files [exclusive with FBFilterFileReader, exclusive other] leave the page
            // complete and return false; [exclusive other] alone makes it incomplete with the
            // error; one non-exclusive file completes it and returns true.
            if (!hasAnInclusiveFile && !hasAnFBExclusiveFilter) {
                setPageComplete(false);
                setErrorMessage("There must be at least one file not marked as exclusive.");
                return false;
            } else {
                setPageComplete(true);
                setErrorMessage(null);
            }
        } else {
            // An empty list is not treated as an error: the page is incomplete, no error shows,
            // and the prompt message is restored.
            setPageComplete(false);
            setErrorMessage(null);
            setMessage("Select the files to be imported.");
        }
        // The result reports whether a non-exclusive file exists, which can be false while the
        // page is complete.
        return hasAnInclusiveFile;
    }

    private class MyCheckStateListener implements ICheckStateListener {

        /**
         * The checkbox state is written into the FileToImport held in the importer's list, so the
         * exclusive flag lives in the model and is then re-validated.
         */
        public void checkStateChanged(CheckStateChangedEvent event) {
            ((FileToImport)event.getElement()).setExclusive(event.getChecked());
            testPageConditions();
        }
    }

    private class FileToImportContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            // A null list from the importer gives an empty table instead of an exception.
            List filesToImport = ((Importer)inputElement).getFilesToImport();
            if (filesToImport != null) {
                return filesToImport.toArray(new Object[filesToImport.size()]);
            }
            return new Object[0];
        }

        public void dispose() {         }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {        }

    }
    /**
     * Declared static, so it reaches the viewer through the page passed in rather than through an
     * outer instance.
     */
    private static class FileToImportLabelProvider extends LabelProvider implements ITableLabelProvider {

        private final SelectFilesWizardPage page;

        private FileToImportLabelProvider(SelectFilesWizardPage page) {
            this.page = page;
        }

        public String getColumnText(Object element, int columnIndex) {
            FileToImport fti = (FileToImport)element;
            switch(columnIndex) {
            case 0:
                // Computing column 0 also sets the row checkbox from the file's exclusive flag, so
                // every label refresh redraws the checks from the model.
                page.cbTableViewer.setChecked(fti, fti.isExclusive());
                return "";
            case 1:
                return fti.getReaderType();
            case 2:
                return fti.getFile().getName();
            case 3:
                // The location column shows the path of the file's parent directory.
                return fti.getFile().getParentFile().getPath();
            default:
                return null;
            }
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }
}
