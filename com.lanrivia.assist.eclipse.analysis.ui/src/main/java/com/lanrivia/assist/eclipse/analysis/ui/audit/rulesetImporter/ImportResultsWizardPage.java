/*
 * Shows the outcome of a ruleset import in two tabs: a two-column table pairing each foreign rule
 * with the rules it was mapped to, and a list of rule names that found no mapping. Each time the
 * page becomes visible, both viewers get the importer's result collector as input. Their content
 * providers then pull the successful MappingResult objects and the unmatched strings from it. A
 * button below the tabs writes the importer's log to a new text file the user picks. createControl
 * must run before setVisible(true), because that method feeds the viewers and resizes the columns.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.Importer;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.MappingResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A wizard page that displays the results of the import operation.
 */
public class ImportResultsWizardPage extends WizardPage {
    /**
     * The importer associated with this wizard.
     */
    Importer importer;

    /**
     * The list used to display rules that could not be mapped from the imported
     * rulesets.
     */
    private List list;

    /**
     * The table used to show the mappings between the foreign rules and the new
     * CodePro rules.
     */
    private Table table;

    /**
     * A TableViewer for the table of successfully mapped rules.
     */
    private TableViewer goodImportTable;

    /**
     * A ListViewer for the list of unmapped rules.
     */
    private ListViewer badImportList;

    /**
     * The column in the table containing the foreign rules.
     */
    private TableColumn foreignCol;

    /**
     * The column in the table containing the new CodePro rules.
     */
    private TableColumn codeProCol;

    /**
     * Keeps the importer whose results are shown; no controls are built here, so the viewers and
     * columns stay null until createControl runs.
     */
    public ImportResultsWizardPage(Importer importer) {
        // Because getName is overridden below, anything that looks pages up by name sees "Import
        // Results" rather than this key.
        super("resultsPage"); //$NON-NLS-1$
        setTitle("Import Results");
        setDescription("The results of importing the files.");
        this.importer = importer;
    }

    public String getName() {
        return "Import Results";
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
     */
    public boolean isPageComplete() {
        // Reports complete only while this page is the one shown, so a wizard that checks every
        // page's completion before allowing Finish allows it only once the user has reached the
        // results.
        return isCurrentPage();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The input is reset on every showing so the viewers reflect the latest import; the
            // same collector feeds both viewers, and each content provider casts it to
            // ImportResultCollector.
            goodImportTable.setInput(importer.getImportResults());
            badImportList.setInput(importer.getImportResults());
            // Columns are packed after the new rows are in, so their widths fit the current cell
            // texts.
            autoSizeTable();
        }
    }

    /**
     * Creates the controls for this page.
     */
    public void createControl(Composite parent) {
        // The container has zero margins so the tab folder and button row sit flush with the page
        // area; setControl registers it as this page's top control.
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0; gridLayout.marginWidth = 0;
        container.setLayout(gridLayout);
        setControl(container);

        // The tab folder takes all spare space, leaving the button row at its natural height
        // underneath.
        TabFolder tabFolder = new TabFolder(container, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        createMappedRulesPage(tabFolder);
        createUnmappedRulesPage(tabFolder);

        createButtonRow(container);
    }

    /**
     * Creates the page containing the table for displaying successful mappings.
     * @param tabFolder The tabfolder to place this page into.
     */
    private void createMappedRulesPage(TabFolder tabFolder) {
        TabItem page = new TabItem(tabFolder, SWT.NONE);
        page.setText("Mapped Rules");

        Composite pageContents = new Composite(tabFolder, SWT.NONE);
        pageContents.setLayout(new GridLayout());
        page.setControl(pageContents);

        Label label = new Label(pageContents, SWT.NONE);
        label.setText("The following rules were mapped to CodePro rules:");
        label.setLayoutData(new GridData());

        // The label provider turns each MappingResult into two cells, and the content provider
        // supplies those elements when setVisible sets the input.
        goodImportTable = new TableViewer(pageContents, SWT.BORDER);
        goodImportTable.setLabelProvider(new MappingResultLabelProvider());
        goodImportTable.setContentProvider(new SuccessfulImportContentProvider());
        table = goodImportTable.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Both columns start at 100 pixels and are packed to their content whenever the page is
        // shown.
        foreignCol = new TableColumn(table, SWT.NONE);
        foreignCol.setWidth(100);
        foreignCol.setText("Foreign Rule");
        codeProCol = new TableColumn(table, SWT.NONE);
        codeProCol.setWidth(100);
        codeProCol.setText("CodePro Rule");
    }

    /**
     * Creates the page containing the list for displaying unmapped rules.
     * @param tabFolder The tabfolder to place this page into.
     */
    private void createUnmappedRulesPage(TabFolder tabFolder) {
        TabItem page = new TabItem(tabFolder, SWT.NONE);
        page.setText("Unmapped Rules");

        Composite pageContents = new Composite(tabFolder, SWT.NONE);
        pageContents.setLayout(new GridLayout());
        page.setControl(pageContents);

        Label label = new Label(pageContents, SWT.NONE);
        label.setText("The following rules could not be mapped to CodePro rules:");
        label.setLayoutData(new GridData());

        // The List widget is built first so its scroll and border styles can be chosen, then
        // wrapped by the viewer.
        list = new List(pageContents, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        badImportList = new ListViewer(list);
        badImportList.setLabelProvider(new StringLabelProvider());
        badImportList.setContentProvider(new UnmatchedContentProvider());
    }


    /**
     * Create the row of buttons below the tab folder.
     * @param parent The parent composite to place the createdButtons into.
     */
    private void createButtonRow(Composite parent) {
        // The row spans the full width and has no margins, matching the container it sits in.
        Composite buttonRow = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0; gridLayout.marginHeight = 0;
        gridLayout.numColumns = 2;
        buttonRow.setLayout(gridLayout);
        buttonRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button saveLogButton = new Button(buttonRow, SWT.NONE);
        saveLogButton.setText("Save Results...");
        saveLogButton.setToolTipText("Save the conversion results to a text file");
        saveLogButton.setLayoutData(new GridData());
        saveLogButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // SWT.SAVE makes this a save dialog; the default name and the *.log filter only
                // prefill it, so the user may still choose any name.
                FileDialog fd = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
                fd.setText("Save log...");
                fd.setFileName("importResults.log");
                fd.setFilterExtensions(new String[] { "*.log" });
                // open blocks until the dialog closes and returns null if it was cancelled. Only the
                // chosen name and path are read afterwards.
                if (fd.open() == null) {  // opens modally
                    return;
                }
                String fileName = fd.getFileName();
                // An empty name gives no file to write, so the handler returns without a message.
                if (fileName.length() == 0) {
                    return;
                }
                String filterPath = fd.getFilterPath();
                // The target is rebuilt from the dialog's directory and the chosen name.
                File f = new File(filterPath, fileName);
                // An existing file is never overwritten; the user is warned and must press the
                // button again to choose another name.
                if (f.exists()) {
                    MessageDialog.openWarning(getShell(), "Unable to write to file",
                            new StringBuffer("The file \"").append(f)
                            .append("\" already exists.").toString());
                    return;
                }
                if (f.isDirectory()) {
                    MessageDialog.openWarning(getShell(), "Unable to write to file",
                            new StringBuffer("The file \"").append(f)
                            .append("\" appears to be a directory.").toString());
                    return;
                }

                try {
                    // createNewFile returns false when a file of that name already exists, which
                    // leads to the error dialog instead of writing.
                    if (f.createNewFile()) {
                        // The writer is handed to the importer, which decides the log's content;
                        // closing it flushes the buffered text to disk.
                        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        importer.writeToLog(pw);
                        pw.close();
                    } else {
                        MessageDialog.openError(getShell(), "Unable to save log",
                            new StringBuffer("The log could not be saved because the file \"")
                            .append(f.getAbsolutePath())
                            .append("\"could not be created.").toString());
                    }
                } catch (IOException e1) {
                    // An IOException from creating or writing the file is shown as the text
                    // StringUtilities.asString produces for it.
                    MessageDialog.openError(getShell(), "Unable to save log",
                            StringUtilities.asString(e1));
                }
            }
        });
    }

    /**
     * pack sizes each column to the widest of its header and cell texts.
     */
    private void autoSizeTable() {
        codeProCol.pack();
        foreignCol.pack();
    }

    /**
     * Determines which MappingResults to display in the table of successfully mapped
     * rules.
     */
    private class SuccessfulImportContentProvider implements IStructuredContentProvider {

        /**
         * The input must be the importer's ImportResultCollector; each successful MappingResult
         * becomes one table row.
         */
        public Object[] getElements(Object inputElement) {
            ImportResultCollector irc = (ImportResultCollector)inputElement;
            return irc.getSuccessfulImports().toArray(new MappingResult[irc.getSuccessfulImports().size()]);
        }

        public void dispose() {         }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {         }

    }
    /**
     * Maps a MappingResult to cells: column 0 holds the foreign rule, column 1 the mapped rules as
     * one string. The table has only these two columns, so the default branch is reached only if
     * more columns are added.
     */
    private static class MappingResultLabelProvider extends LabelProvider implements ITableLabelProvider {

        public String getColumnText(Object element, int columnIndex) {
            MappingResult res = (MappingResult)element;
            switch(columnIndex) {
            case 0:
                return res.getForeignRule();
            case 1:
                return res.getCodeProRules();
            default:
                return element.toString();
            }
        }

        /**
         * No column shows an icon.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    /**
     * Determines which strings to display in the list of unmapped rules.
     */
    private class UnmatchedContentProvider implements IStructuredContentProvider {
        /**
         * Each unmatched entry is a String and becomes one line of the list.
         */
        public Object[] getElements(Object inputElement) {
            ImportResultCollector irc = (ImportResultCollector)inputElement;
            return irc.getUnmatched().toArray(new String[irc.getUnmatched().size()]);
        }
        public void dispose() {         }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {         }
    }

    /**
     * Displays each element by casting it to String, relying on UnmatchedContentProvider supplying
     * only Strings.
     */
    private static class StringLabelProvider extends LabelProvider {
        public String getText(Object element) {
            return (String)element;
        }
        public Image getImage(Object element) {
            return null;
        }
    }
}
