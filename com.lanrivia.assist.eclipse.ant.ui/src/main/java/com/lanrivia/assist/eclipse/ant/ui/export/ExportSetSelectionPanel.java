/*
 * Builds a panel for picking an export set: a header row with either a radio button or a label,
 * plus Browse and Scan buttons, above a two-column table. The table's elements are workspace path
 * strings taken from ExportSettings, and the label provider splits each one into a project name
 * and a project-relative path. Browse and Scan can change the stored path list, and the viewer
 * input is then reloaded. Browsing, scanning and table clicks all go through fireWidgetSelected,
 * which checks the radio button (when there is one) and passes the event on to the registered
 * listeners. Callers read the choice through getSelectedPathName or getSelectedFile.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This panel allows selection of export sets.
 */
 public class ExportSetSelectionPanel  extends Composite {
    /**
     * Stays null when the panel is built with showRadioButton false, and every use checks for null
     * first.
     */
    private Button _existingExportSetRadio;
    private Table _existingExportSetTable;
    private TableViewer _existingExportSetViewer;
    /**
     * One instance is created with the panel and given to the viewer as its content provider.
     */
    private ExportSetContentProvider _existingExportSetProvider = new ExportSetContentProvider();
	/**
	 * Starts empty and is replaced by a one-longer copy each time a listener is added.
	 */
	private SelectionListener[] _selectionListeners = new SelectionListener[0];
    /** Constants for the export set table columns */
    private static final int PROJ_COLUMN_INDEX = 0;
    /**
     * These indices are used both as the insertion position of each TableColumn and as the switch
     * cases in ExportSetLabelProvider, so the two must stay in step.
     */
    private static final int NAME_COLUMN_INDEX = PROJ_COLUMN_INDEX + 1;

    /**
     * Constructor
     */
    public ExportSetSelectionPanel    (Composite parent, int style, boolean showRadioButton, String labelText) {
    	// Zero margins mean the panel adds no border of its own around the header row and the
    	// table.
    	super(parent, style);
        setLayout(new GridLayout());
            ((GridLayout)getLayout()).marginWidth = 0;
            ((GridLayout)getLayout()).marginHeight = 0;
        createExistingExportSetControls(this, showRadioButton, labelText);
    }
//******************************************************************************************************
//* Helper Methods.
//******************************************************************************************************
    /**
     * Create the controls that allow selection of existing export sets.
     */
    private void createExistingExportSetControls(Composite composite, boolean showRadioButton, String labelText) {
        Composite buttonPanel;
        Control control;
        Label label;
        GridData data;

        {
            // A two-column header row: the radio button or label takes the left cell and the
            // button sub panel takes the right.
            buttonPanel = new Composite(composite, SWT.NONE);
            data = new GridData();
                data.horizontalAlignment = GridData.FILL;
                data.grabExcessHorizontalSpace = true;
                data.verticalAlignment = GridData.FILL;
            buttonPanel.setLayoutData(data);
            buttonPanel.setLayout(new GridLayout());
                ((GridLayout)buttonPanel.getLayout()).numColumns = 2;
                ((GridLayout)buttonPanel.getLayout()).marginHeight = 0;
                ((GridLayout)buttonPanel.getLayout()).marginWidth = 0;
        }

        // Either a radio button or a plain label heads the table.
        if (showRadioButton) {
            {
                _existingExportSetRadio = new Button(buttonPanel, SWT.RADIO);
                _existingExportSetRadio.setText(labelText);
                // Clicking the radio button notifies listeners the same way a table selection
                // does.
                _existingExportSetRadio.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						fireWidgetSelected(e);
					}});
                control = _existingExportSetRadio;
            }
        } else {
            label = new Label(buttonPanel, SWT.NONE);
            label.setText(labelText);
            control = label;
        }
        // The label or radio button takes the spare width and sits at the bottom of its cell,
        // level with the buttons, which also use END.
        data = new GridData();
                data.horizontalAlignment = GridData.FILL;
                data.grabExcessHorizontalSpace = true;
                data.verticalAlignment = GridData.END;
            control.setLayoutData(data);
        // Sub panel holding the browse and scan buttons.
        Composite buttonSubPanel;
        {
            // makeColumnsEqualWidth gives Browse and Scan the same width.
            buttonSubPanel = new Composite(buttonPanel, SWT.NONE);
            data = new GridData();
                data.horizontalAlignment = GridData.FILL;
                data.verticalAlignment = GridData.FILL;
            buttonSubPanel.setLayoutData(data);
            buttonSubPanel.setLayout(new GridLayout());
                ((GridLayout)buttonSubPanel.getLayout()).numColumns = 2;
                ((GridLayout)buttonSubPanel.getLayout()).makeColumnsEqualWidth = true;
                ((GridLayout)buttonSubPanel.getLayout()).marginHeight = 0;
                ((GridLayout)buttonSubPanel.getLayout()).marginWidth = 0;
        }
        // Add the browse button.
        Button browseButton;
        {
            browseButton = new Button(buttonSubPanel, SWT.NONE);
            browseButton.setText("Browse...");
            browseButton.setToolTipText("Open a dialog to locate an existing Export Set");
            data = new GridData();
                    data.horizontalAlignment = GridData.FILL;
                    data.verticalAlignment = GridData.END;
                browseButton.setLayoutData(data);
            browseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
                    browseForExportSets(e);
                }
            });
        }
        // Add the scan button.
        Button scanButton;
        {
            scanButton = new Button(buttonSubPanel, SWT.NONE);
            scanButton.setText("Scan");
            scanButton.setToolTipText("Scan all projects for existing Export Sets");
            data = new GridData();
                    data.horizontalAlignment = GridData.FILL;
                    data.verticalAlignment = GridData.END;
                scanButton.setLayoutData(data);
            scanButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
                    scanForExportSets(e);
                }
            });
        }
        // Table of known export sets.
        {
            // The table's parent is the outer composite, not buttonPanel, so it gets its own
            // full-width row under the header.
            _existingExportSetTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
            data = new GridData();
                // When a radio button is shown, the 20-pixel indent places the table under it.
                data.horizontalIndent = showRadioButton ? 20 : 0;
                data.horizontalAlignment = GridData.FILL;
                data.grabExcessHorizontalSpace = true;
                data.grabExcessVerticalSpace = true;
                data.verticalAlignment = GridData.FILL;
                // Sets a preferred height of 160 pixels, and grabExcessVerticalSpace lets the
                // table grow beyond that.
                data.heightHint = 160;
            _existingExportSetTable.setLayoutData(data);
            _existingExportSetTable.setHeaderVisible(true);
            // The layout is built only after the field is set, because createExportSetTableLayout
            // adds its columns to _existingExportSetTable.
            _existingExportSetTable.setLayout(createExportSetTableLayout());
            _existingExportSetViewer = new TableViewer(_existingExportSetTable);
                _existingExportSetViewer.setLabelProvider(new ExportSetLabelProvider());
                _existingExportSetViewer.setContentProvider(_existingExportSetProvider);
                // The input is a String[] of workspace path names. ExportSetContentProvider
                // returns it as the elements, so any other input gives an empty table.
                _existingExportSetViewer.setInput(ExportSettings.getExportSetPathNames());
            _existingExportSetTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
                    fireWidgetSelected(e);
                }
            });
        }
    }
    /**
     * Creates the table layout for the ExportSet selection table.
     */
    private TableLayout createExportSetTableLayout() {

        TableLayout result;
        TableColumn column;
        {
            // Weights of 40 and 60 split the width 40:60 with minimums of 40 and 60 pixels, so a
            // 500-pixel table gives 200 pixels to Project and 300 to File Path.
            result = new AutoResizeTableLayout(_existingExportSetTable);
            result.addColumnData(new ColumnWeightData(40, 40, true));
            // Each column is given an explicit index, so it lands in the slot the label provider
            // expects for that index.
            column = new TableColumn(_existingExportSetTable, SWT.LEFT, PROJ_COLUMN_INDEX);
                column.setResizable(true);
                column.setText("Project");
            result.addColumnData(new ColumnWeightData(60, 60, true));
            column = new TableColumn(_existingExportSetTable, SWT.LEFT, NAME_COLUMN_INDEX);
                column.setResizable(true);
                column.setText("File Path");
        }
        return result;
    }
    /**
     * Return the file path of the selected file or null.
     */
    public String getSelectedPathName() {

        String result = null;
        {
            // When the radio button exists but is unchecked, the answer is null even if a table
            // row is still highlighted.
            if ((_existingExportSetRadio != null) &&
                !_existingExportSetRadio.getSelection())
            {
                return null;
            }
            // Viewer elements are path strings, so the first selected element is cast to String.
            // The result is null when nothing is selected.
            result = (String)((IStructuredSelection)_existingExportSetViewer.getSelection()).getFirstElement();
        }
        return result;
    }
    /**
     * Return the selected file or null.
     */
    public IFile getSelectedFile() {

        String pathName;
        IWorkspaceRoot root;
        IPath path;
        IResource res;
        {
            // A null path from getSelectedPathName, because of no selection or an unchecked radio
            // button, ends the lookup.
            pathName = getSelectedPathName();
            if (pathName == null) {
                return null;
            }
            root = ResourcesPlugin.getWorkspace().getRoot();
            // The string is read as a workspace-relative full path: "/proj/sets/a.xml" resolves
            // through findMember to that resource, or to null if nothing exists there.
            path = new Path(pathName);
            res = root.findMember(path);
            // ExportSettings decides validity, and only a resource that passes the check is
            // returned.
            if(! ExportSettings.isValidExportSet(res) ) {
                return null;
            }
        }
        // The cast assumes that any resource passing isValidExportSet is a file.
        return (IFile) res;
    }
    /**
     * Sets the current export set.
     */
    public void setSelectedFile(IFile file) {
        // The radio button ends up checked exactly when a file is given.
        if (_existingExportSetRadio != null) {
            _existingExportSetRadio.setSelection(file != null);
        }
        // The selection is the file's full-path string, the same form as the viewer elements, so
        // the right row matches. A path that is not in the current list selects no row. Listeners
        // are not notified here.
        _existingExportSetViewer.setSelection((file != null) ?
                                                new StructuredSelection(file.getFullPath().toString()) :
                                                StructuredSelection.EMPTY);
    }
    /**
     * Lets the user pick a file, checks that it is an export set, adds it to the stored list if
     * needed, selects it and notifies listeners.
     */
    final void browseForExportSets(SelectionEvent e) {

        IResource            res;
        String              pathName;
        {
            res = CodeProUI.openFileNameBrowser(getShell(),
                                             null,
                                             true,
                                             null,
                                             ExportSettings.FILE_NAME_FILTERS);
            // A null resource means the browser was dismissed without a choice, and nothing
            // changes.
            if (res == null) {
                return;
            }
            pathName = res.getFullPath().toString();
            // An invalid file shows an error and leaves the table, selection and radio button as
            // they were.
            if ( ! ExportSettings.isValidExportSet(res)) {
                CodeProUI.showError(
                	pathName + "\nis not a valid export set.");
                return;
            }
            // The viewer input is reloaded only when addExportSetPathName reports that the list
            // changed. A path already listed is selected without a reload.
            if( ExportSettings.addExportSetPathName(pathName) ) {
                _existingExportSetViewer.setInput(ExportSettings.getExportSetPathNames());
            }
            _existingExportSetViewer.setSelection(new StructuredSelection(pathName));
            if (_existingExportSetRadio != null) {
                _existingExportSetRadio.setSelection(true);
            }
            // This call goes through fireWidgetSelected, which also checks the radio button, so
            // the radio button is set whether or not it already was.
            fireWidgetSelected(e);
        }
    }
    /**
     * Listeners are told about a scan only when fullScanExportSetPathNames returns true, after the
     * table has been reloaded with the new list.
     */
    final void scanForExportSets(SelectionEvent e) {
        if( ExportSettings.fullScanExportSetPathNames(getShell()) ) {
            _existingExportSetViewer.setInput(ExportSettings.getExportSetPathNames());
            fireWidgetSelected(e);
        }
    }
    /**
     * Add a selection listener to panel list.
     */
    public void addSelectionListener(SelectionListener l) {

        int index;
        boolean found;
        // Don't add null
        {
            // A null listener is ignored.
            if (l == null) {
                return;
            }
            // Check for duplicates
            found = false;
            // Duplicates are found by identity (==), so adding the same listener instance twice
            // registers it once, while two equal but distinct instances are both kept.
            for (index = 0; index < _selectionListeners.length; index++) {
                if (_selectionListeners[index] == l) {
                    found = true;
                    break;
                }
            }
            if (!found) {
            // Appending replaces the array rather than changing it in place.
            _selectionListeners = (SelectionListener[])JLibUtils.createArrayAppending(_selectionListeners, l);
            }
        }
    }
    /**
     * Fire a widgetSelected event.
     */
    final void fireWidgetSelected(SelectionEvent e) {
        // Checking the radio button on every event keeps getSelectedPathName from returning null
        // just because the radio button was unchecked when the user picked a row or browsed.
        if (_existingExportSetRadio != null) {
            if (! _existingExportSetRadio.getSelection()) {
                _existingExportSetRadio.setSelection(true);
            }
        }
        // Listeners receive the original event, in the order they were added.
        for (int index = 0; index < _selectionListeners.length; index++) {
            _selectionListeners[index].widgetSelected(e);
        }
    }
    /**
     * Support class for labeling columns within export set tables.
     */
    static class ExportSetLabelProvider extends LabelProvider implements ITableLabelProvider {
        /**
         * The workspace root is fetched once in the constructor and used for every cell lookup.
         */
        private final IWorkspaceRoot _root;
        /**
         * Constructor
         */
        ExportSetLabelProvider() {
            _root = ResourcesPlugin.getWorkspace().getRoot();
        }
        /**
         * Gets and returns the column image.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        /**
         * Gets and returns the column text.
         */
        public String getColumnText(Object element, int columnIndex) {

            String result;
            {
                if (element instanceof String) {
                    try {
                        // Elements are workspace full paths. getFile makes a file handle without
                        // checking that the file exists, and any exception it throws is caught
                        // below.
                        IFile file = _root.getFile(new Path((String)element));
                        if (file != null) {
                            switch (columnIndex) {
                                // For "/proj/sets/a.xml" this column shows "proj", and the File
                                // Path column shows "sets/a.xml".
                                case PROJ_COLUMN_INDEX: {
                                    IProject proj = file.getProject();
                                    result = (proj != null) ? proj.getName() : "";
                                    break;
                                }
                                case NAME_COLUMN_INDEX: {
                                    result = file.getProjectRelativePath().toString();
                                    break;
                                }
                                default: {
                                    result = "";
                                }
                            }
                            return result;
                        }
                    } catch (Exception ex) {
                        // A failed lookup is logged, and the cell then falls back to the element's
                        // toString text.
                        Logger.log(ex);
                    }
                }
                // A null element shows as "<null>". If toString throws, the class name is shown
                // instead.
                if (element == null) {
                    return "<null>";
                }
                try {
                    return element.toString();
                } catch (Throwable ignore) {
                    return element.getClass().getName();
                }
            }
        }
        /**
         * Disposes any created resources.
         */
        public void dispose() {
        }
    }
    /**
     * Support class for showing export sets in tables.
     */
    class ExportSetContentProvider implements IStructuredContentProvider {
        /**
         * Gets and returns the list of elements.
         */
        public Object[] getElements(Object element) {

            // Only a String[] input yields rows, and its array is returned as the elements.
            if (element instanceof String[]) {
                return (String[])element;
            } else {
                return new Object[0];
            }
        }
        /**
         * Is called when the input changes.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        /**
         * Is called to dispose all of the content provider stuff.
         */
        public void dispose() {
        }
    }

}
