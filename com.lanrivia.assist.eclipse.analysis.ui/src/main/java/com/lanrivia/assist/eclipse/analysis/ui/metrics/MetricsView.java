/*
 * Shows the metric result sets held by the shared MetricManager in an Eclipse view: a two-column
 * tree of metric names and values beside a tabbed details pane. A MetricWatcher registered when
 * the part is created hears manager events and, on the UI thread, hands the affected set to
 * viewResultSet, which resets navigation, sorts the top-level results by name and refreshes the
 * tree and title. Tree selection drives updateDetailChooser and updateActions, which rebuild the
 * detail tabs and enable the menu items and toolbar actions. "Go Into" swaps the displayed results
 * for those matching the selected scope and pushes the prior state onto previousResults, which "Go
 * Back" pops. Copy, export and e-mail all run a MetricResultWriter over the whole displayed result
 * set, and every widget field is null until createPartContentImpl has run.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerAdapter;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.external.MetricsExporter;
import com.lanrivia.assist.eclipse.analysis.metrics.external.MetricsImporter;
import com.lanrivia.assist.eclipse.analysis.metrics.writer.HtmlMetricWriter;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUI;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.action.CreateMetricsActionDelegate;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.dialog.MetricConfigurationDialog;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricsPreferences;
import com.lanrivia.assist.eclipse.analysis.util.NameVisitor;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.EditorUtil;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.util.StyledTextHolder;
import com.lanrivia.eclipse.analysis.utilities.ui.StatusInfo;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.ProjectSelectionDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.StatusDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.LayoutUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.ListDialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.SelfOrientingSashForm;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.ui.dialog.SimpleMailDialog;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * <code>MetricsView</code> is a view for viewing metric results,
 * and interacting with metric support-related commands.
 */
public class MetricsView extends CodeProViewPart {
    private static final boolean USE_BLANK_LINES = false;

    /**
     * The results of the metric computation to be viewed
     */
    MetricResultSet resultSet;

    /**
     * An action that lets the user choose a metric result from the full list.
     */
    public static class HistoryListAction extends Action {
        /**
         * The view whose viewResultSet receives the set picked in the dialog.
         */
        final MetricsView view;

        /**
         * A custom dialog for choosing a metric result.
         */
        static class HistoryListDialog extends StatusDialog {
            /**
             * List field filled with the manager's result sets; its selection decides the dialog
             * result and status.
             */
            private ListDialogField historyList;
            /**
             * Status from the last selection change; the double-click handler reads it to decide
             * whether a double-click may close the dialog as OK.
             */
            IStatus historyStatus;
            /**
             * The chosen set, or null whenever the list selection does not hold exactly one
             * element.
             */
            private MetricResultSet result;
            final HistoryListAction action;

            /**
             * Builds the list from a snapshot of the manager's result sets taken at construction
             * and preselects the first one, so the dialog opens with a choice ready; an empty
             * history gives an empty selection.
             */
            private HistoryListDialog(HistoryListAction action, Shell shell) {
                super(shell);
                this.action = action;
                this.setTitle("Metric Results");

                IListAdapter adapter= new IListAdapter() {
                    public void customButtonPressed(DialogField field, int index) {
                    }
                    public void selectionChanged(DialogField field) {
                        doSelectionChanged();
                    }
                };
                ILabelProvider labelProvider= new LabelProvider() {
                    public String getText(Object element) {
                        // Each list element comes from the manager's analysis results and is cast
                        // to MetricResultSet to get its display name.
                        return ((MetricResultSet) element).getName();
                    }
                };
                AnalysisResultSet[] results = MetricManager.getInstance().getAnalysisResults();
                historyList= new ListDialogField(adapter, null, labelProvider);
                historyList.setLabelText("Choose a metric result");
                historyList.setElements(Arrays.asList(results));
                ISelection sel;
                if (results.length > 0) {
                    sel = new StructuredSelection(results[0]);
                } else {
                    sel = new StructuredSelection();
                }
                historyList.selectElements(sel);
            }

            public MetricResultSet getResult() {
                return result;
            }

            protected Control createDialogArea(Composite parent) {
                Composite composite = (Composite)super.createDialogArea(parent);

                // Minimum size of 80 characters by 20 lines, converted to pixels with the dialog
                // font so the list stays readable at any font size.
                int minimalWidth = convertWidthInCharsToPixels(80);
                int minimalHeight= convertHeightInCharsToPixels(20);

                LayoutUtil.doDefaultLayout(composite, new DialogField[] { historyList }, true, minimalWidth, minimalHeight);

                // A double-click acts as OK, but only while the last recorded status is OK,
                // meaning exactly one row is selected.
                historyList.getTableViewer().addDoubleClickListener(
                        new IDoubleClickListener() {
                            public void doubleClick(DoubleClickEvent event) {
                                if (historyStatus.isOK()) {
                                    okPressed();
                                }
                            }
                        }
                );

                return composite;
            }

            /**
             * Zero or several selected rows clear the result and report an error status with an
             * empty message; exactly one row becomes the result with a default status. The status
             * is both stored for the double-click check and passed to updateStatus.
             */
            protected void doSelectionChanged() {
                StatusInfo status = new StatusInfo();
                List selected = historyList.getSelectedElements();
                if (selected.size() != 1) {
                    status.setError("");
                    result = null;
                } else {
                    result = (MetricResultSet) selected.get(0);
                }
                historyStatus = status;
                updateStatus(status);
            }
        }

        /**
         * Constructs the action.
         * @param view the metrics view
         */
        public HistoryListAction(MetricsView view) {
            this.view = view;
            setText("Other Metrics");
        }

        /* (non-Javadoc)
         * Method declared in IAction
         *
         */
        public void run() {
            // The dialog is parented on the view's shell; only an OK close shows the chosen set,
            // and a cancel leaves the view untouched.
            HistoryListDialog dialog = new HistoryListDialog(this, view.getViewSite().getShell());
            if (dialog.open() == Window.OK) {
                view.viewResultSet(dialog.getResult());
            }
        }
    }

    /**
     * The metric results that are currently being displayed
     */
    private MetricResult[] results = EMPTY_RESULT_LIST;

    /**
     * The scope of the results that are currently being displayed
     */
    private Object currentScope;

    /**
     * The metric results that have already been viewed,
     * used to be able to move backwards through results.
     */
    private ArrayList previousResults = new ArrayList();

    /**
     * The widget in which the results are displayed
     */
    Tree tableTree;

    /**
     * The column that is currently being sorted
     */
    private int sortColumn = 0;

    /**
     * Array indicating if columns are sorted ascending by default.
     */
    private boolean[] sortAscending;

    /**
     * The path of the metric whose details are being viewed
     */
    private String lastSelectedMetric = "";

    /**
     * A viewer on the metric that associates it with the result table.
     */
    private TreeViewer tableTreeViewer;

    /**
     * A chooser for choosing which type of details to view.
     */
    private CTabFolder detailsTabFolder;

    /**
     * The <code>AnalysisManagerListener</code> that
     * listens for metrics updates.
     */
    private MetricWatcher watcher = new MetricWatcher(this);

    /**
     * An <code>Action</code> that allows the user
     * goes backward to the previous list of metrics
     * results, if there is any. This will always be a
     * result of a goForwardAction.
     * @see #previousResults
     */
    private Action goBackwardAction;

    /**
     * An <code>Action</code> that allows the user
     * to go into the scope of the selected metric result.
     * @see #previousResults
     */
    private Action goForwardAction;

    /**
     * An <code>Action</code> that allows the user to generate an HTML report.
     */
    private Action generateReportAction;

    /**
     * An <code>Action</code> that removes the current metric result set.
     */
    private Action removeItemAction;

    /**
     * An <code>Action</code> that removes all metric result sets.
     */
    private Action removeAllAction;

    /**
     * An <code>Action</code> that allows selection of different metrics results.
     */
    private Action historyAction;

    // Table menu items

    /**
     * A <code>MenuItem</code> that allows the display of the
     * metrics on the target element of the metric clicked on.
     */
    private MenuItem goIntoItem;

    /**
     * A <code>MenuItem</code> that copies the metric results to the clipboard.
     */
    private MenuItem copyItem;

    /**
     * A <code>MenuItem</code> that allows the
     * metric results to be exported into a well-known format.
     */
    private MenuItem exportItem;

    /**
     * A <code>MenuItem</code> that allows the
     * metric results to be delivered via email.
     */
    private MenuItem emailItem;

    /**
     * A <code>MenuItem</code> that cancels the
     * computation of the current metric results.
     */
    private MenuItem cancelItem;

    /**
     * A <code>MenuItem</code> that allows the
     * user to disable the computation of a specific metric.
     */
    private MenuItem disableMetricItem;

    /**
     * A <code>MenuItem</code> that allows the
     * user to configure a metric.
     */
    private MenuItem configureMetricItem;


    /**
     * The unique identifier for the metrics view.
     */
    public static final String VIEW_ID = "com.lanrivia.assist.eclipse.metricsView";

    /**
     * The index of the name column in the metrics result table.
     */
    private static final int NAME_COLUMN_INDEX = 0;

    /**
     * The index of the value column in the metrics result table
     */
    private static final int VALUE_COLUMN_INDEX = 1;

    /**
     * The number of columns in the metrics result table
     */
    private static final int COLUMN_COUNT = 2;

    /**
     * Shared zero-length array shown whenever there are no results to list: no set, or a set still
     * being computed.
     */
    private static MetricResult[] EMPTY_RESULT_LIST = new MetricResult[0];
    static {
        for (int i = 0; i < EMPTY_RESULT_LIST.length; i++) {
            EMPTY_RESULT_LIST[i] = new PlaceholdingMetricResult();
        }
    }

    /**
     * Constructs a metrics viewer.
     */
    public MetricsView() {
        super(true);
        // One sort-direction flag per column, all starting ascending; sortByColumn flips the flag
        // of a column clicked a second time.
        sortAscending = new boolean[COLUMN_COUNT];
        for (int i = 0; i < COLUMN_COUNT; i++) {
            sortAscending[i] = true;
        }
    }

    /**
     * Returns the result set.
     * @return the metric result set
     */
    public MetricResultSet getResultSet() {
        return resultSet;
    }

    /**
     * The tree allows single selection only, so the first element is the whole selection; an empty
     * or non-structured selection yields null.
     */
    public MetricResult getSelectedResult() {
        ISelection selection = tableTreeViewer.getSelection();
        if (selection instanceof IStructuredSelection)
            return (MetricResult) ((IStructuredSelection) selection).getFirstElement();
        else
            return null;
    }

    /**
     * Callers use 0, 1 or more to choose which actions apply; a non-structured selection counts as
     * empty.
     */
    public int getSelectionSize() {
        ISelection selection = tableTreeViewer.getSelection();
        if (selection instanceof IStructuredSelection)
            return ((IStructuredSelection) selection).size();
        else
            return 0;
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#createPartControl(Composite)
     */
    protected void createPartContentImpl(Composite parent) {
        // Order matters: the watcher is registered before anything is shown so later additions are
        // caught, and the tree, its menu, its viewer and the details pane must all exist before
        // viewResultSet and updateActions, which dereference tableTree, the menu items,
        // tableTreeViewer and detailsTabFolder.
        MetricManager manager = MetricManager.getInstance();
        manager.addAnalysisManagerListener(watcher);
        SashForm sash = createSash(parent);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        createTable(sash);
        createTableMenu();
        createTableViewer();
        createDetails(sash);
        // Gives the tree 45 parts and the details pane 55 parts of the sash.
        sash.setWeights(new int[] { 45, 55 });

        createActionBar();
        // Starts with no set, which disables the tree and menu items and shows the empty panel
        // with the link text.
        viewResultSet(null);

        updateActions();

        HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.metrics_view_context");
        showBusyForFamily("metricsJobsFamily");
    }

    /**
     * The <a> segment marks the clickable portion of the prompt shown while no results exist;
     * handleLinkSelected responds to it with a project chooser.
     */
    protected String getLinkText() {
        return "Calculate metrics for a <a>selected project</a>, or " +
                "right-click on a Java element and choose the " +
                "CodePro Tools > Compute Metrics command.";
    }

    /**
     * Creates the <code>SashForm</code> that will contain the table
     * and the details pane.
     * @param parent the <code>Composite</code> that will contain the sash
     * @return the sash
     */
    protected SashForm createSash(Composite parent) {
        return new SelfOrientingSashForm(parent, SWT.NONE);
    }

    /**
     * Creates the <code>Tree</code>.
     * @param parent the sash containing the table
     */
    protected void createTable(final Composite parent) {
        // SINGLE selection is what lets getSelectedResult treat the first selected element as the
        // only one.
        tableTree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        final Tree table = tableTree;
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        tableTree.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Placeholder rows cannot stay selected; the selection is cleared at once and
                    // updateActions is skipped for them.
                    if (event.item.getData() instanceof PlaceholdingMetricResult) {
                        tableTree.setSelection(new TreeItem[0]);
                    }
                    else
                        updateActions();
                }
            }
        );

        // Column weights 70 and 30 share the width, with minimums of 40 and 20 pixels; each
        // addColumnData call must precede its matching TreeColumn so weights line up with column
        // indices.
        TableLayout layout = new TableLayout(true);
        table.setLayout(layout);

        // create first column
        layout.addColumnData(new ColumnWeightData(70, 40, true));
        TreeColumn nameColumn = new TreeColumn(table, SWT.LEFT, NAME_COLUMN_INDEX);
        nameColumn.setResizable(true);
        nameColumn.setText("Metric");
        nameColumn.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Clicking the header sorts children by name; a second click on the same
                    // header reverses the direction.
                    sortByColumn(NAME_COLUMN_INDEX);
                }
            }
        );

        // create second column
        layout.addColumnData(new ColumnWeightData(30, 20, true));
        TreeColumn valueColumn = new TreeColumn(table, SWT.LEFT, VALUE_COLUMN_INDEX);
        valueColumn.setResizable(true);
        valueColumn.setText("Value");
        // Values are right-aligned so numbers line up by their last digit.
        valueColumn.setAlignment(SWT.RIGHT);
        valueColumn.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    sortByColumn(VALUE_COLUMN_INDEX);
                }
            }
        );
    }

    /**
     * Creates the <code>Menu</code> that will be triggered by right-clicking
     * on a table item.
     */
    protected void createTableMenu() {
        // Writer descriptors are read once here and drive three submenus; descriptors registered
        // later appear only when the view's controls are recreated.
        MetricResultWriterDescriptor[] descriptors = MetricManager.getInstance().getMetricResultWriterDescriptors();

        Menu tableMenu = new Menu(tableTree);
        //Go into
        goIntoItem = new MenuItem(tableMenu, SWT.NONE);
        // Starts disabled with the disabled arrow image; updateActions enables it and swaps the
        // image when a single selected row has a scope.
        goIntoItem.setText("Go &Into");
        goIntoItem.setEnabled(false);
        goIntoItem.setImage(CodeProAnalysisUI.getImage("dlcl16/forward_nav_disabled.gif"));
        goIntoItem.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    goForwardAction();
                }
            }
        );

        //Copy
        copyItem = new MenuItem(tableMenu, SWT.CASCADE);
        copyItem.setText("&Copy to Clipboard");
        copyItem.setEnabled(false);

        Menu copyMenu = new Menu(copyItem);
        copyItem.setMenu(copyMenu);
        // One entry per writer format; the final local copy is what each listener captures, so
        // every entry keeps its own descriptor.
        for (int i = 0; i < descriptors.length; i++) {
            final MetricResultWriterDescriptor descriptor = descriptors[i];
            MenuItem item = new MenuItem(copyMenu, SWT.NONE);
            item.setText("As " + descriptor.getName());
            item.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        // A fresh writer is created per click, and a null writer makes the click
                        // do nothing.
                        MetricResultWriter writer = descriptor.createWriter();
                        if (writer != null)
                            copyResults(writer);
                    }
                }
            );
        }

        //Export
        exportItem = new MenuItem(tableMenu, SWT.CASCADE);
        exportItem.setText("Export &Results");
        exportItem.setEnabled(false);

        Menu exportMenu = new Menu(exportItem);
        exportItem.setMenu(exportMenu);
        for (int i = 0; i < descriptors.length; i++) {
            // Same descriptor list as the copy submenu; the export entry also passes the
            // descriptor's file extension, used for the suggested name and the file filter.
            final MetricResultWriterDescriptor descriptor = descriptors[i];
            MenuItem item = new MenuItem(exportMenu, SWT.NONE);
            item.setText("As " + descriptor.getName());
            item.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        MetricResultWriter writer = descriptor.createWriter();
                        if (writer != null)
                            exportResults(descriptor.getFileExtension(), writer);
                    }
                }
            );
        }

        //E-mail
        emailItem = new MenuItem(tableMenu, SWT.CASCADE);
        emailItem.setText("E-mail Results");
        emailItem.setEnabled(false);

        Menu emailMenu = new Menu(emailItem);
        emailItem.setMenu(emailMenu);
        for (int i = 0; i < descriptors.length; i++) {
            // E-mail entries use the same formats; the extension decides the attachment's name and
            // temp-file suffix.
            final MetricResultWriterDescriptor descriptor = descriptors[i];
            MenuItem item = new MenuItem(emailMenu, SWT.NONE);
            item.setText("As " + descriptor.getName());
            item.addSelectionListener(
                    new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent event) {
                            MetricResultWriter writer = descriptor.createWriter();
                            if (writer != null)
                                emailResults(descriptor.getFileExtension(), writer);
                        }
                    }
                );
        }

        // Separates output commands from commands that change metric settings or the computation.
        new MenuItem(tableMenu, SWT.SEPARATOR);

        //Disable
        disableMetricItem = new MenuItem(tableMenu, SWT.NONE);
        // Label is rewritten by updateActions to name the selected metric when one row is
        // selected.
        disableMetricItem.setText("&Disable Metrics");
        disableMetricItem.setEnabled(false);
        disableMetricItem.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    disableMetrics();
                }
            }
        );

        //Configure metric item
        configureMetricItem = new MenuItem(tableMenu, SWT.NONE);
        // Enabled by updateActions only for a single selected metric that has an editor class.
        configureMetricItem.setText("Configure &Metric...");
        configureMetricItem.setEnabled(false);
        configureMetricItem.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    configureMetric();
                }
            }
        );

        //Cancel
        cancelItem = new MenuItem(tableMenu, SWT.NONE);
        cancelItem.setText("C&ancel");
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Cancels the displayed set's computation; viewResultSet enables this item
                    // only while the set has not ended.
                    if (resultSet != null)
                        resultSet.cancel();
                }
            }
        );

        tableTree.setMenu(tableMenu);
    }

    /**
     * Creates the viewer for displaying the metric results in the table.
     */
    protected void createTableViewer() {
        // Wraps the tree created in createTable, so the columns and menu set up there apply to the
        // viewer's rows.
        tableTreeViewer = new TreeViewer(tableTree);
        // With hash lookup the viewer maps elements to items through hashCode and equals, which
        // also governs how setSelection finds a result.
        tableTreeViewer.setUseHashlookup(true);
        tableTreeViewer.addFilter(
            new ViewerFilter() {
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    return true;
                }
            }
        );
        tableTreeViewer.setLabelProvider(new MetricResultLabelProvider());
        tableTreeViewer.setContentProvider(new MetricResultContentProvider());
        // The input is the view itself; the content provider ignores it and returns the results
        // field, so each refresh shows whatever results holds at that moment.
        tableTreeViewer.setInput(this);
        tableTreeViewer.addSelectionChangedListener(
            new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // Every selection change rebuilds the details pane for the new row.
                    updateDetailChooser();
                }
            }
        );
        tableTreeViewer.addDoubleClickListener(
            new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent event) {
                    // A double-click opens the row's scope in an editor when it is a Java element.
                    handleDoubleClick(event.getSelection());
                }
            }
        );
        tableTreeViewer.addTreeListener(

            new ITreeViewerListener() {
                public void treeCollapsed(TreeExpansionEvent event) {
                    // do nothing
                }
                public void treeExpanded(TreeExpansionEvent event) {
                    // Expanding creates new child items without the violated-bounds color, so all
                    // visible items are recolored, walking down only through expanded ones and the
                    // one being expanded, which the tree does not yet report as expanded.
                    updateItems(tableTree.getItems(), event.getElement());
                }
                // Recurses depth-first, coloring every item whose result has or contains violated
                // bounds; items without violations keep their current foreground.
                protected void updateItems(TreeItem[] items, Object expanding) {
                    for (int i = 0; i < items.length; i++) {
                        // Set violated bounds color
                        if (((MetricResult) items[i].getData()).hasOrContainsViolatedBounds())
                            items[i].setForeground(MetricsPreferences.getInstance().getViolatedBoundsColor());

                        //Get children.
                        if (items[i].getExpanded() || items[i].getData() == expanding)
                            updateItems(items[i].getItems(), expanding);
                    }
                }
            }
        );

    }

    /**
     * Creates the widget that will contain the details.
     * This will be populated and displayed when the user selects a result.
     */
    protected void createDetails(Composite parent) {
        // Zero margins let the tab folder fill the whole right side of the sash.
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        composite.setLayout(layout);

        // Tabs are created and disposed in updateDetailView each time the selection changes.
        detailsTabFolder = new CTabFolder(composite, SWT.TOP | SWT.BORDER);
        detailsTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

    }

    /**
     * Read-only, wrapping text viewer that holds the Description tab; it fills its grid cell in
     * both directions.
     */
    private TextViewer createExplanation(Composite parent) {
        TextViewer explanationField = new TextViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.READ_ONLY);
        explanationField.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
        return explanationField;
    }

    /**
     * Creates the action bar for the view.
     * These actions provide the users with the ability to
     * navigate through previous results, delete results,
     * and view them in different ways.
     */
    protected void createActionBar() {

        goBackwardAction =
            new Action("goBackwardAction") {
                public void run() {
                    // Restores the results and scope that were shown before the last "Go Into".
                    goBackwardAction();
                }
            };
        goBackwardAction.setText("Go Back");
        goBackwardAction.setToolTipText("Go Back");
        CodeProAnalysisUI.setActionImageDescriptors(goBackwardAction, "backward_nav");
        HelpUtilities.setHelp(goBackwardAction, "com.lanrivia.assist.eclipse.metrics_view_go_backward_action");

        goForwardAction =
            new Action("goForwardAction") {
                public void run() {
                    goForwardAction();
                }
            };
        goForwardAction.setText("Go Forward");
        goForwardAction.setToolTipText("Go Forward");
        CodeProAnalysisUI.setActionImageDescriptors(goForwardAction, "forward_nav");
        HelpUtilities.setHelp(goForwardAction, "com.lanrivia.assist.eclipse.metrics_view_go_forward_action");

        generateReportAction =
            new Action("generateReport") {
                public void run() {
                    // The HTML report is an export with a fixed HtmlMetricWriter and the "html"
                    // extension, so it shares the file naming and overwrite prompt of the Export
                    // menu.
                    exportResults("html", new HtmlMetricWriter());
            }
        };
        generateReportAction.setText("Generate an HTML Report...");
        generateReportAction.setToolTipText("Generate an HTML Report...");
        generateReportAction.setEnabled(false);
        CodeProAnalysisUI.setActionImageDescriptors(generateReportAction, "export_analysis_as_html");

        removeItemAction =
            new Action("removeItem") {
                public void run() {
                    // Removal goes through the manager; the view updates itself when the watcher's
                    // analysisResultRemoved fires, not here.
                    MetricManager.getInstance().removeAnalysisResult(resultSet);
                }
            };
        removeItemAction.setText("Remove Current Metric");
        removeItemAction.setToolTipText("Remove Current Metric");
        CodeProAnalysisUI.setActionImageDescriptors(removeItemAction, "remove_item");
        HelpUtilities.setHelp(removeItemAction, "com.lanrivia.assist.eclipse.metrics_view_remove_item_action");

        removeAllAction =
            new Action("removeAll") {
                public void run() {
                    // Same path as single removal: the manager notifies the watcher, which then
                    // shows the empty state.
                    MetricManager.getInstance().removeAllAnalysisResults();
                }
            };
        removeAllAction.setText("Remove All Metrics");
        removeAllAction.setToolTipText("Remove All Metrics");
        CodeProAnalysisUI.setActionImageDescriptors(removeAllAction, "remove_all");
        HelpUtilities.setHelp(removeAllAction, "com.lanrivia.assist.eclipse.metrics_view_remove_all_action");

        // Toolbar drop-down listing recent sets; clicking the button itself opens the full history
        // dialog.
        historyAction = new HistoryDropDownAction(this);

        // Runs after createTableMenu, since updateActions also sets the table menu items and would
        // fail if they were still null.
        updateActions();

        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(new Separator());
        toolBar.add(goBackwardAction);
        toolBar.add(goForwardAction);
        toolBar.add(new Separator());
        toolBar.add(generateReportAction);
        toolBar.add(new Separator());
        toolBar.add(removeItemAction);
        toolBar.add(removeAllAction);
        toolBar.add(historyAction);

        IMenuManager menuManager = actionBars.getMenuManager();
        menuManager.add(
            new Action("Preferences...") {
                public void run() {
                    // Opens the metrics preference page by id; a null dialog, meaning the page
                    // could not be opened, is skipped.
                    Dialog dialog = PreferencesUtil.createPreferenceDialogOn(CodeProUI.getShell(), "com.lanrivia.assist.eclipse.metricsPreferencePage", null, null);
                    if (dialog != null) {
                        dialog.open();
                    }
                }
            }
        );


    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose() {
        // Unregisters the watcher before disposal so no later events reach disposed widgets, then
        // cancels every set the manager holds, not only the displayed one.
        MetricManager manager = MetricManager.getInstance();
        manager.removeAnalysisManagerListener(watcher);
        AnalysisResultSet[] results = manager.getAnalysisResults();
        for (int i = 0; i < results.length; i++) {
            results[i].cancel();
        }
        super.dispose();
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus() {
        // Focus can be requested before the part's controls exist; the null check covers that
        // case.
        if (tableTree != null)
            tableTree.setFocus();
    }

    /**
     * Updates the detail chooser based on the current selection.
     */
    protected void updateDetailChooser() {
        // The selected row's path is kept so refreshResultTable can reselect the same metric after
        // the results array is replaced; an empty selection keeps the previous path.
        MetricResult result = getSelectedResult();
        if (result != null)
            lastSelectedMetric = result.getPath();
        updateDetailView();
    }

    /**
     * Updates the set of details to be displayed based on the
     * selected result.
     */
    protected void updateDetailView() {
        // The open tab index is kept so the same kind of detail stays open while moving between
        // rows.
        int oldselection = detailsTabFolder.getSelectionIndex();

        // remove old widgets
        CTabItem[] items = detailsTabFolder.getItems();
        for (int i = 0; i < items.length; i++) {
            Control control = items[i].getControl();
            // Disposing a CTabItem leaves its control alive, so the control is disposed separately
            // to avoid leaking widgets on every selection change.
            items[i].dispose();
            if (control != null && !control.isDisposed())
                control.dispose();
        }

        if (getSelectedResult() != null) {

            // With no selection the tabs stay removed and the pane is left empty.
            MetricResultDetail[] details = getSelectedResult().getDetails();

            for (int i = 0; i < details.length; i++) {
                // create viewer
                MetricResultDetail detail = details[i];
                // The manager UI picks a viewer for each detail; its control is created inside the
                // tab folder and then filled by setDetail.
                MetricResultDetailViewer viewer = MetricManagerUI.getInstance().getViewerForDetail(detail);
                Control viewerControl = viewer.createControl(detailsTabFolder);

                // create tab for viewer
                CTabItem tabItem = new CTabItem(detailsTabFolder, SWT.NONE);
                tabItem.setText(detail.getName());
                tabItem.setControl(viewerControl);

                // populate viewer with detail information
                viewer.setDetail(detail);
            }

            // create and populate explanation field
            TextViewer explanationField = createExplanation(detailsTabFolder);
            populateExplanation(explanationField);

            // add the description tab, selecting it if there are no details
            CTabItem tabItem = new CTabItem(detailsTabFolder, SWT.NONE);
            tabItem.setText("Description");
            tabItem.setControl(explanationField.getControl());
            if (details.length == 0)
                detailsTabFolder.setSelection(0);

            // Restores the old tab: an index still in range is reused, one past the end falls back
            // to the last tab, and -1 gives the first. Example: the old index 4 with 2 tabs now
            // selects index 1.
            if(detailsTabFolder.getItemCount() > 0) {
                if((oldselection != -1) && (oldselection < detailsTabFolder.getItemCount()))  {
                    detailsTabFolder.setSelection(oldselection);
                }
                else if(oldselection >= detailsTabFolder.getItemCount()) {
                    detailsTabFolder.setSelection(detailsTabFolder.getItemCount() - 1);
                }
                else {
                    detailsTabFolder.setSelection(0);
                }
            }
        }
    }

    /**
     * Enable or disable the actions.
     */
    protected void updateActions() {
        // Menu items and toolbar actions are all recomputed from the selection size, the
        // navigation stack and the manager's set count.
        int selectionSize = getSelectionSize();
        boolean hasSelection = (selectionSize > 0);
        disableMetricItem.setEnabled(hasSelection);
        if (selectionSize == 1) {
            MetricResult result = getSelectedResult();
            // With exactly one row selected the result is non-null; its metric may still be null,
            // which picks the generic label and disables Configure.
            AnalysisItem metric = result.getMetric();
            if (metric != null) {
                String metricName = metric.getName();
                disableMetricItem.setText("&Disable " + metricName + " Metric");
            }
            else {
                disableMetricItem.setText("&Disable Metrics");
            }
            // Go Into needs a scope to drill into; the image is swapped with the enabled state so
            // the menu shows the matching arrow.
            if (result.getScope() != null) {
                goIntoItem.setEnabled(true);
                goIntoItem.setImage(CodeProAnalysisUI.getImage("clcl16/forward_nav_hover.gif"));
            }
            else {
                goIntoItem.setEnabled(false);
                goIntoItem.setImage(CodeProAnalysisUI.getImage("dlcl16/forward_nav_disabled.gif"));
            }

            // Only metrics that have an editor can be configured
            configureMetricItem.setEnabled(metric != null && metric.getEditorClassName() != null);

        }
        else {
            disableMetricItem.setText("&Disable Metric");
            goIntoItem.setEnabled(false);
            goIntoItem.setImage(CodeProAnalysisUI.getImage("dlcl16/forward_nav_disabled.gif"));
            configureMetricItem.setEnabled(false);
        }

        if (selectionSize == 1) {
            // Toolbar Go Forward follows the same rule as the Go Into menu item: one selected row
            // with a scope.
            goForwardAction.setEnabled(getSelectedResult().getScope() != null);
        }
        else {
            goForwardAction.setEnabled(false);
        }

        // Go Back is enabled only while navigation history exists, which guarantees
        // goBackwardAction has an entry to pop.
        goBackwardAction.setEnabled(!previousResults.isEmpty());

        // Removing and reporting both need a displayed set.
        removeItemAction.setEnabled(resultSet != null);
        generateReportAction.setEnabled(resultSet != null);
        
        // Remove All depends on the manager's sets, not on what is displayed, so it stays enabled
        // while hidden sets exist.
        AnalysisResultSet[] results = MetricManager.getInstance().getAnalysisResults();
        if(results.length == 0) {
            removeAllAction.setEnabled(false);
        }
        else {
            removeAllAction.setEnabled(true);
        }
    }

    /**
     * Performs the action of moving back to the previous state of the
     * metrics view.
     */
    protected void goBackwardAction() {
        // Pops the newest saved state; this relies on previousResults being non-empty, which
        // updateActions ensures by disabling the action otherwise. lastSelectedMetric is left as
        // is, so the refresh reselects that path if it exists in the restored results.
        ResultInfo info = (ResultInfo) previousResults.remove(previousResults.size() - 1);
        this.results = info.getResults();
        this.currentScope = info.getScope();
        refreshTitle();
        refreshResultTable();
        updateActions();
    }

    /**
     * Displays the metrics for the scope of the selected result,
     * remembering the current state so that it can be returned to.
     */
    protected void goForwardAction() {
        // Drill-in needs a selected row with a scope; otherwise nothing changes and nothing is
        // pushed onto the history.
        MetricResult selectedResult = getSelectedResult();
        if (selectedResult == null)
            return;

        Object scope = selectedResult.getScope();
        if (scope == null)
            return;

        ArrayList newResults = new ArrayList();
        // Each top-level result is searched for a node whose scope is identical to the chosen one;
        // matches are cloned through cloneWithScope(null). Example: with three top-level metrics
        // of which two contain that scope, the new view lists two results.
        for (int i = 0; i < results.length; i++) {
            MetricResult result = getResultWithScope(results[i], scope);
            if (result != null) {
                MetricResult clonedResult = result.cloneWithScope(null);
                newResults.add(clonedResult);
                // When the selected metric's node is replaced by its clone, the remembered path is
                // moved to the clone so the same metric stays selected after the refresh.
                if (result.getPath().equals(lastSelectedMetric))
                    lastSelectedMetric = clonedResult.getPath();
            }
        }
        // The state being left is pushed before results and currentScope change, so Go Back can
        // return to it exactly.
        previousResults.add(new ResultInfo(results, currentScope));

        // New top-level results are sorted by name, the same order viewResultSet uses for a
        // freshly shown set.
        MetricResult[] realResults = (MetricResult[]) newResults.toArray(new MetricResult[newResults.size()]);
        Arrays.sort(realResults, MetricResult.SORT_BY_NAME);
        int realCount = realResults.length;
        results = new MetricResult[realCount];
        System.arraycopy(realResults, 0, results, 0, realCount);
        currentScope = scope;

        refreshTitle();
        refreshResultTable();
        updateActions();
    }

    /**
     * Depth-first pre-order search comparing scopes by identity; it returns the first match, or
     * null when no node in the subtree has that scope.
     */
    protected MetricResult getResultWithScope(MetricResult result, Object scope) {
        if (result.getScope() == scope)
            return result;

        MetricResult[] children = result.getChildren();
        for (int i = 0; i < children.length; i++) {
            result = getResultWithScope(children[i], scope);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Opens an editor only when the selected row's scope is a Java element; other scopes and an
     * empty selection do nothing.
     */
    protected void goToFile() {
        MetricResult result = getSelectedResult();
        if (result == null)
            return;

        Object scope = result.getScope();
        if (scope instanceof IJavaElement) {
            EditorUtil.showInEditor((IJavaElement) scope);
        }
    }

    /**
     * Handles when a link is pressed when no results have yet been preformed.
     */
    protected void handleLinkSelected(String linkHref) {        
        // The chosen projects are fed to the same action delegate used from the context menu, as
        // if it had been invoked on them; the empty Action only fills the delegate's action
        // parameter.
        ProjectSelectionDialog dialog = new ProjectSelectionDialog(getShell());
        if (dialog.open() == Dialog.OK) {
            IJavaProject[] projects = dialog.getJavaProjects();
            IAction dummyAction = new Action() {
            };
            CreateMetricsActionDelegate actionDelegate = new CreateMetricsActionDelegate();
            actionDelegate.init(getSite().getWorkbenchWindow());
            actionDelegate.selectionChanged(dummyAction, new StructuredSelection(projects));
            actionDelegate.run(dummyAction);
        }
    }

    /**
     * Displays the document pointed to by the selected result
     * if possible.
     * @param selection the selection that was double clicked
     */
    private void handleDoubleClick(ISelection selection) {
        // Only Java-element scopes open an editor; rows with other scopes ignore the double-click.
        if (selection instanceof IStructuredSelection) {
            MetricResult result = (MetricResult) ((IStructuredSelection) selection).getFirstElement();
            Object scope = result.getScope();
            if (scope instanceof IJavaElement) {
                EditorUtil.showInEditor((IJavaElement) scope);
            }
        }
    }


    /**
     * Copies the result of the computation to the clipboard.
     *
     * @param writer the <code>MetricResultWriter</code> that will be used
     * to write the results
     */
    protected void copyResults(MetricResultWriter writer) {
        // The writer is pointed at an in-memory buffer and writes the whole displayed set, not
        // only the selected row; the text then goes to the clipboard.
        StringWriter stringWriter = new StringWriter();
        writer.setWriter(stringWriter);
        writeResultsOn(writer);
        copyToClipboard(stringWriter.toString());
    }

    /**
     * Exports the result of the computation to a file.
     *
     * @param fileExtension the file extension
     * @param writer the <code>MetricResultWriter</code> that will be used
     * to write the results
     */
    protected void exportResults(String fileExtension, MetricResultWriter writer) {
        // Exports to a user-chosen file; the suggested name starts from the set's single resource
        // when that preference is on. Example: "Foo.java" gives "Foo", while ".project" gives an
        // empty stem and falls back to "MetricResults".
        FileWriter fileWriter = null;
        String baseName;
        if (MetricManager.getInstance().getIncludeTargetInExportFileName()) {
            IResource resource = resultSet.getSingluarResource();
            if (resource == null) {
                baseName = "MetricResults";
            }
            else {
                baseName = resource.getName();
                int index = baseName.lastIndexOf('.');
                if (index >= 0) {
                    baseName = baseName.substring(0, index);
                }
                if (baseName.length() == 0) {
                    baseName = "MetricResults";
                }
            }
        }
        else {
            baseName = "MetricResults";
        }
        // The set's end time supplies the optional date and time parts of the suggested name.
        Calendar time = resultSet.getEndTime();
        // Null means the user cancelled the path dialog or declined to overwrite, in which case
        // nothing is written.
        File file = getMetricResultsFile(baseName, time, fileExtension);
        if (file != null) {
            try {
                fileWriter = new FileWriter(file);
                writer.setWriter(fileWriter);
                // The writer receives the violated-bounds color as a CSS color, "#" and six hex digits.
                writer.setViolatedBoundsColor(toColorString(MetricsPreferences.getInstance().getViolatedBoundsColor()));
                writeResultsOn(writer);
            } catch (IOException ex) {
                // A write failure is only logged; the user gets no dialog, and the file may be
                // left partly written.
                Logger.log("Save metrics results failed", ex);
            }
            finally {
                // Close errors are ignored so they cannot mask the outcome of writing.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    }
                    catch (IOException exception) {
                    }
                }
            }

        }
    }

    /**
     * E-mails the result of the computation to the choosen recipient.
     *
     * @param fileExtension the file extension
     * @param writer the <code>MetricResultWriter</code> that will be used
     * to write the results
     */
    protected void emailResults(String fileExtension, MetricResultWriter writer) {
        // Mail configuration is checked first so no file is built when sending cannot work.
        FileWriter fileWriter = null;

        String errorMessage = MailPreferences.getInstance().getConfigurationError();
        if (errorMessage != null) {
            MessageDialog.openError(getViewSite().getShell(), "E-mail Configuration Error", "E-mail has not been configured correctly: " + errorMessage);
            return;
        }

        String baseName;
        if (MetricManager.getInstance().getIncludeTargetInExportFileName()) {
            IResource resource = resultSet.getSingluarResource();
            if (resource == null) {
                baseName = "MetricResults";
            }
            else {
                baseName = resource.getName();
                int index = baseName.lastIndexOf('.');
                if (index >= 0) {
                    baseName = baseName.substring(0, index);
                }
                if (baseName.length() == 0) {
                    baseName = "MetricResults";
                }
            }
        }
        else {
            baseName = "MetricResults";
        }
        Calendar time = resultSet.getEndTime();
        String preferedName = computeMetricResultsFileName(baseName, time, fileExtension);

        // Create the temp file
        File file;
        try {
            // The temp-file prefix is the preferred name minus "." and the extension. Example:
            // "MetricResults.csv" with "csv" gives prefix "MetricResults" and suffix ".csv"; the
            // attachment below still carries the preferred name rather than the temp name.
            file = File.createTempFile(preferedName.substring(0, preferedName.length() - fileExtension.length() - 1), "." + fileExtension);
        }
        catch (Exception exception) {
            Logger.log("Could not create temp file", exception);
            file = null;
        }
        
        if (file != null) {
            boolean written = false;
            try {
                fileWriter = new FileWriter(file);
                writer.setWriter(fileWriter);
                writer.setViolatedBoundsColor(toColorString(MetricsPreferences.getInstance().getViolatedBoundsColor()));
                writeResultsOn(writer);
                written = true;
            } catch (IOException exception) {
                Logger.log("E-mail metrics results failed", exception);
            }
            finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    }
                    catch (IOException exception) {
                    }
                }
            }

            // A failed write removes the temp file and skips the mail dialog.
            if (!written) {
                file.delete();
                return;
            }

            SimpleMailDialog dialog = new SimpleMailDialog(getSite().getShell());
            dialog.setTitle("E-mail Metric Results");
            dialog.setSubject("Metric Result");
            dialog.setMessage("The attached file was generated by " + Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName() + '.');
            // The temp file is attached under the preferred name, so the recipient sees the
            // report's real name.
            dialog.setAttachments(new MailAttachment[] {new MailAttachment(file, preferedName, "Report File")});
            dialog.open();

            // The temp file is deleted once open returns.
            file.delete();
        }
    }

    /**
     * Sets the metric of the current selected metric result to disabled.
     */
    protected void disableMetrics() {
        // Turns off the selected row's metric through the metric itself; the menu item is enabled
        // only while a row is selected.
        MetricResult result = getSelectedResult();
        result.getMetric().setEnabled(false);
    }

    /**
     * Configures the selected metric.
     */
    protected void configureMetric() {
        MetricResult result = getSelectedResult();
        // Opens the configuration dialog for the selected row's metric; updateActions enables this
        // only when that metric names an editor class.
        MetricConfigurationDialog dialog = new MetricConfigurationDialog(getSite().getShell(), result.getMetric());
        dialog.open();
    }

    /**
     * Exports the whole metric result set to a file.
     */
    protected void exportResultSet() {
        // Saves the whole displayed set in the "mrs" format with the same naming rules as
        // exportResults; the file is written as UTF-8 and the exporter is told not to wrap
        // attributes.
        OutputStreamWriter fileWriter = null;

        String baseName;
        if (MetricManager.getInstance().getIncludeTargetInExportFileName()) {
            IResource resource = resultSet.getSingluarResource();
            if (resource == null) {
                baseName = "MetricResults";
            }
            else {
                baseName = resource.getName();
                int index = baseName.lastIndexOf('.');
                if (index >= 0) {
                    baseName = baseName.substring(0, index);
                }
                if (baseName.length() == 0) {
                    baseName = "MetricResults";
                }
            }
        }
        else {
            baseName = "MetricResults";
        }
        Calendar time = resultSet.getEndTime();
        File file = getMetricResultsFile(baseName, time, "mrs");
        if (file != null) {
            try {
                fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                MetricsExporter exporter = new MetricsExporter(new PrintWriter(fileWriter));
                exporter.setWrapAttributes(false);
                exporter.export(resultSet);
            } catch (IOException exception) {
                Logger.log("Export of metrics result set failed", exception);
            }
            finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    }
                    catch (IOException exception) {
                    }
                }
            }
        }
    }

    /**
     * Imports a metrics result set from a file.
     */
    protected void importResultSet() {
        // Lets the user pick an existing "*.mrs" file; a cancelled dialog does nothing.
        IPath path = CodeProUI.openPathBrowser(tableTree.getShell(), "", true, "mrs", new String[] {"*.mrs"});
        if (path == null)
           return;

        File file = path.toFile();
        MetricsImporter importer = new MetricsImporter();
        try {
            MetricResultSet resultSet = importer.importMetricResultSet(file);
            // The imported set is added to the manager, and the watcher's analysisResultAdded then
            // displays it.
            MetricManager.getInstance().addAnalysisResult(resultSet, true);
        }
        catch (Exception exception) {
            // Any failure during import is logged with the file path and no set is added.
            Logger.log("Cannot import from " + file.getAbsolutePath(), exception);
        }
    }

    /**
     * Creates the name of the report to be saved.
     */
    protected String computeMetricResultsFileName(String baseName, Calendar time, String extension) {
        // Builds base, optional "-YYYYMMDD", optional "-HHMMSS", then "." and the extension.
        // Calendar.MONTH is zero-based, hence the +1. Example: 9 h 5 min 7 s appends "-090507", so
        // base "Foo" with only time enabled and "xml" gives "Foo-090507.xml".
        MetricManager manager = MetricManager.getInstance();
        StringBuffer fileName = new StringBuffer(baseName);
        if (manager.getIncludeDateInExportFileName()) {
            fileName.append('-');
            fileName.append(format(time.get(Calendar.YEAR), 4));
            fileName.append(format(time.get(Calendar.MONTH) + 1, 2));
            fileName.append(format(time.get(Calendar.DAY_OF_MONTH), 2));
        }
        if (manager.getIncludeTimeInExportFileName()) {
            fileName.append('-');
            fileName.append(format(time.get(Calendar.HOUR_OF_DAY), 2));
            fileName.append(format(time.get(Calendar.MINUTE), 2));
            fileName.append(format(time.get(Calendar.SECOND), 2));
        }
        fileName.append('.');
        fileName.append(extension);
        return fileName.toString();
    }

    /**
     * Ask the user for a report file location.
     */
    protected File getMetricResultsFile(String baseName, Calendar time, String extension) {
        // Suggests the computed name in a save dialog filtered to the extension; an existing file
        // needs a yes to the overwrite prompt, whose default answer is no.
        String fileName = computeMetricResultsFileName(baseName, time, extension);
        IPath path = CodeProUI.openPathBrowser(tableTree.getShell(), fileName, false, extension, new String[] {"*." + extension});
        if (path == null)
            return null;

        File file = path.toFile();
        if (file.exists() && (!YesNoPrompter.confirm(getShell(), "Overwrite", "Overwrite the existing file " + file.getName() + "?", false)))
            return null;

        return file;

    }

    /**
     * Writes a <code>MetricResultWriter</code>'s writer with the results
     * of the computation using the writer's implementation.
     */
    protected void writeResultsOn(MetricResultWriter writer) {
        // All output paths share this one call, so each format receives the complete displayed
        // set.
        writer.writeResults(resultSet);
    }

    /**
     * Displays a new result set.
     * @param newResultSet the result set to be viewed
     */
    protected void viewResultSet(MetricResultSet newResultSet) {
        // Any new set resets drill-in history and scope, since saved states belong to the previous
        // set.
        resultSet = newResultSet;
        previousResults.clear();
        currentScope = null;
        // No set: the tree and output items are disabled, the table is emptied and the empty panel
        // with the link prompt is shown.
        if (resultSet == null) {
            tableTree.setEnabled(false);
            copyItem.setEnabled(false);
            exportItem.setEnabled(false);
            emailItem.setEnabled(false);
            cancelItem.setEnabled(false);
            results = EMPTY_RESULT_LIST;
            refreshResultTable();
            showEmptyPanel();
        }
        else if (resultSet.hasEnded()) {
            showContentPanel();
            tableTree.setEnabled(true);
            copyItem.setEnabled(true);
            exportItem.setEnabled(true);
            emailItem.setEnabled(true);
            cancelItem.setEnabled(false);
            MetricResult[] realResults = resultSet.getResults();
            // The array from getResults is sorted by name in place, then copied into results.
            Arrays.sort(realResults, MetricResult.SORT_BY_NAME);
            int realCount = realResults.length;
            results = new MetricResult[realCount];
            System.arraycopy(realResults, 0, results, 0, realCount);
            refreshResultTable();
            // The first result is selected only if the refresh could not restore the previously
            // selected path.
            if (tableTreeViewer.getSelection().isEmpty() && realResults.length > 0)
                tableTreeViewer.setSelection(new StructuredSelection(realResults[0]), true);
        }
        else {
            showContentPanel();
            tableTree.setEnabled(true);
            copyItem.setEnabled(true);
            exportItem.setEnabled(true);
            emailItem.setEnabled(true);
            cancelItem.setEnabled(true);
            // A set still running shows an empty table with Cancel enabled until the watcher
            // reports completion and calls this method again.
            results = EMPTY_RESULT_LIST;
            refreshResultTable();
        }
        refreshTitle();
    }

    protected void refreshTitle() {
        // The title reflects both the set and any drilled-into scope.
        setContentDescription(getTitleFor(resultSet));
    }

    /**
     * An empty string for no set, "Calculating metrics..." while running, otherwise the scope's
     * Java name or the set's name, prefixed with "partial: " if the run was cancelled.
     */
    protected String getTitleFor(MetricResultSet resultSet) {
        if (resultSet == null)
            return "";

        if (resultSet.hasEnded()) {
            String scopeName;
            if (currentScope instanceof IJavaElement)
                scopeName = NameVisitor.getName((IJavaElement) currentScope);
            else
                scopeName = resultSet.getName();
            return ((resultSet.wasCancelled()) ? "partial: " : "") + scopeName;
        }
        else
            return "Calculating metrics...";
    }

    /**
     * Refreshes the display of results in the table.
     */
    protected void refreshResultTable() {
        // After the refresh only top-level items are colored here; children get their color when
        // expanded, through the tree listener.
        tableTreeViewer.refresh();
        TreeItem[] items = tableTree.getItems();
        for (int i = 0; i < items.length; i++) {
            if (((MetricResult) items[i].getData()).hasOrContainsViolatedBounds())
                items[i].setForeground(MetricsPreferences.getInstance().getViolatedBoundsColor());
        }
        // Reselects the remembered metric by path anywhere in the tree, or clears the selection;
        // the details and actions are then brought up to date.
        MetricResult result = findMetric(results, lastSelectedMetric);
        if (result != null)
            tableTreeViewer.setSelection(new StructuredSelection(result), true);
        else
            tableTree.setSelection(new TreeItem[0]);
        updateDetailChooser();
    }

    /**
     * Sorts the table by whatever column was selected.
     * @param columnIndex the index of the column that has been selected
     */
    protected void sortByColumn(int columnIndex) {
        // Clicking the current sort column reverses its direction; clicking another column
        // switches to it with that column's last direction. Example: sorted by name, a click on
        // Value sorts ascending by value, and a second click sorts descending.
        if (sortColumn == columnIndex)
            sortAscending[columnIndex] = !sortAscending[columnIndex];
        else
            sortColumn = columnIndex;
        // Only children follow the column sort through getChildren; top-level rows keep their name
        // order.
        tableTreeViewer.refresh();
    }

    /**
     * Finds the index of a specific value in an array.
     * @param list the list in which to find the index
     * @param target the value contained within the index
     * @return the index or zero if the value is not found
     */
    protected int findIndex(String[] list, String target) {
        // Returns 0 both for a match at index 0 and for no match, so the caller cannot tell these
        // cases apart.
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(target))
                return i;
        }
        return 0;
    }

    /**
     * Finds a specific result among the list.
     * @param list the list in which to find the metric
     * @param resultPath the path of the metric to be selected
     * @return the result if found or null otherwise
     */
    protected MetricResult findMetric(MetricResult[] list, String resultPath) {
        // Depth-first search by exact path; it returns the first match, or null when nothing
        // matches.
        for (int i = 0; i < list.length; i++) {
            if (list[i].getPath().equals(resultPath))
                return list[i];
            MetricResult result = findMetric(list[i].getChildren(), resultPath);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Copies a string to the clipboard.
     * @param string the string to be copied
     */
    protected void copyToClipboard(String string) {
        // The clipboard is always disposed in finally; an SWTError while setting contents is
        // swallowed, so the copy silently does nothing.
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(getViewSite().getShell().getDisplay());
            clipboard.setContents(new String[] {string}, new Transfer[] {TextTransfer.getInstance()});
        } catch (SWTError e) {
        } finally {
            if (clipboard != null)
                clipboard.dispose();
        }
    }

    /**
     * Explains a metric result using a message dialog.
     */
    protected void explainMetric() {
        // Shows the plain text from StyledTextHolder in a message titled with the result name; the
        // styling is not used here.
        MetricResult metricResult = getSelectedResult();
        if (metricResult == null)
            return;

        String description = metricResult.getResultDescription();
        StyledTextHolder textHolder = new StyledTextHolder(description);
        CodeProUI.showMessage(textHolder.getText(), metricResult.getResultName());
    }

    private void populateExplanation(TextViewer explanationField) {
        // A null selection leaves the viewer empty.
        MetricResult metricResult = getSelectedResult();
        if (metricResult == null)
            return;

        // determine source of explanation
        metricResult = metricResult.getRoot();

        // The root result supplies the explanation, so every row under one metric shows that
        // metric's description. The <b> title markup goes to StyledTextHolder, whose plain text
        // fills the document and whose presentation styles it.
        String description = metricResult.getResultDescription();
        // add title
        description = "<b>" + metricResult.getResultName() + "</b>\n\n" + description;
        StyledTextHolder textHolder = new StyledTextHolder(description);
        explanationField.setDocument(new Document(textHolder.getText()));
        explanationField.changeTextPresentation(textHolder.getPresentation(), true);
    }

    /**
     * Convert an SWT <code>Color</code> into a string
     * @param color the color
     * @return the color as a CSS hexadecimal color
     */
    protected String toColorString(Color color) {
        // Each channel is padded to two lowercase hex digits. Example: RGB (255, 0, 10) gives
        // "#ff000a".
        String red = Integer.toHexString(color.getRed());
        String green = Integer.toHexString(color.getGreen());
        String blue = Integer.toHexString(color.getBlue());
        if (red.length() == 1)
            red = '0' + red;
        if (green.length() == 1)
            green = '0' + green;
        if (blue.length() == 1)
            blue = '0' + blue;
        return '#' + red + green + blue;
    }

    /**
     * Left-pads with zeros and never truncates. Example: format(7, 2) gives "07", while
     * format(123, 2) stays "123".
     */
    protected String format(int value, int digits) {
        String result = Integer.toString(value);
        int leadingZeroCount = digits - result.length();
        if (leadingZeroCount <= 0)
            return result;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < leadingZeroCount; i++) {
            buffer.append('0');
        }
        buffer.append(result);
        return buffer.toString();
    }

    /**
     * Keep the results together with the scope that was selected.
     */
    public static class ResultInfo {
        /**
         * The results array that was on display when the state was saved.
         */
        protected MetricResult[] results;
        /**
         * Scope in force with those results; null means the set's top level.
         */
        protected Object scope;

        public ResultInfo(MetricResult[] results, Object scope) {
            this.results = results;
            this.scope = scope;
        }
        public MetricResult[] getResults() {
            return results;
        }
        public Object getScope() {
            return scope;
        }
    }

    /**
     * Listens for analysis manager events and updates the view if the
     * event applies to metric results.
     */
    public static class MetricWatcher extends AnalysisManagerAdapter {
        /**
         * Manager events can arrive off the UI thread, so each handler moves its work to the
         * display thread and checks the tree for disposal before touching the view.
         */
        final MetricsView view;

        public MetricWatcher(MetricsView view) {
            this.view = view;
        }
        /**
         * Each newly added set replaces whatever was displayed, including a drilled-in scope.
         */
        public void analysisResultAdded(final AnalysisManagerEvent event) {
            view.getViewSite().getShell().getDisplay().asyncExec(
                new Runnable() {
                    public void run() {
                        if (view.tableTree.isDisposed()) {
                            return;
                        }
                        view.viewResultSet((MetricResultSet) event.getAnalysisResult());
                        view.updateActions();
                    }
            });
        }

        public void analysisResultCompleted(AnalysisManagerEvent event) {
            final MetricResultSet completedSet = (MetricResultSet) event.getAnalysisResult();
            // The completed set is compared with the displayed one on the event's thread; only the
            // displayed set triggers a redisplay, which fills in its results.
            if (completedSet == view.resultSet) {
                view.getViewSite().getShell().getDisplay().asyncExec(
                    new Runnable() {
                        public void run() {
                            if (view.tableTree.isDisposed()) {
                                return;
                            }
                            view.viewResultSet(completedSet);
                            view.updateActions();
                        }
                });
            }
        }

        /**
         * After any removal the view shows the manager's first remaining set, or the empty state
         * when none remain.
         */
        public void analysisResultRemoved(AnalysisManagerEvent event) {
            view.getViewSite().getShell().getDisplay().asyncExec(
                new Runnable() {
                    public void run() {
                        if (view.tableTree.isDisposed()) {
                            return;
                        }
                        AnalysisResultSet[] results = MetricManager.getInstance().getAnalysisResults();

                        if(results.length == 0) {
                            view.viewResultSet(null);
                        }
                        else {                            
                            view.viewResultSet((MetricResultSet) results[0]);
                        }
                        view.updateActions();
                }
            });
        }
    }

    /**
     * Placeholder row: the label provider blanks it, the content provider gives it no children,
     * and the tree clears any selection that lands on it.
     */
    public static class PlaceholdingMetricResult extends MetricResultImpl {
        public PlaceholdingMetricResult() {
            super(null, null, new NonCombiningMetricComputer("", 0.0));
        }
    }

    /**
     * Provider of labels for the metric results table.
     */
    public static class MetricResultLabelProvider extends JavaElementLabelProvider implements ITableLabelProvider {
        /**
         * No column shows an image.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Metric results map to name or value by column; any other element or column index falls
         * back to toString, or to the class name if toString throws.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof PlaceholdingMetricResult) {
                return "";
            }
            if (element instanceof MetricResult) {
                MetricResult result = (MetricResult) element;
                switch (columnIndex) {
                    case NAME_COLUMN_INDEX :
                        return result.getResultName();
                    case VALUE_COLUMN_INDEX :
                        return result.getResultValue();
                }
            }
            try {
                if (element == null) {
                    return "<null>";
                }
                else {
                    return element.toString();
                }
            }
            catch (Throwable e) {
                return element.getClass().getName();
            }
        }
    }

    /**
     * Provider of elements for the metric result table tree.
     */
    public class MetricResultContentProvider implements ITreeContentProvider {
        /**
         * Inner class so it reads the view's results and sort fields directly; every refresh
         * returns the current top-level array as is.
         */
        public Object[] getElements(Object inputElement) {
            return results;
        }

        /**
         * Children are sorted in place on every call by the current column and direction, so
         * toggling the sort and refreshing reorders expanded nodes.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof PlaceholdingMetricResult)
                return new MetricResult[0];

            MetricResult[] children = ((MetricResult) parentElement).getChildren();
            Comparator sorter;
            if (sortColumn == NAME_COLUMN_INDEX)
                sorter = MetricResult.SORT_BY_NAME;
            else
                sorter = MetricResult.SORT_BY_VALUE;
            if (! sortAscending[sortColumn])
                sorter = new InvertingSorter(sorter);
            Arrays.sort(children, sorter);

            return children;
        }

        /**
         * Parent links come from the results themselves, which lets the viewer reveal nested rows.
         */
        public Object getParent(Object element) {
            return ((MetricResult) element).getParent();
        }

        /**
         * Placeholders never show an expand arrow; other results do only when they have children.
         */
        public boolean hasChildren(Object element) {
            if (element instanceof PlaceholdingMetricResult)
                return false;
            if (((MetricResult) element).getChildren().length > 0)
                return true;
            else
                return false;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }
    }

    /**
     * Sorts the inverse of whatever it is comparing.
     */
    public static class InvertingSorter implements Comparator {
        /**
         * Reverses any comparator by negating its result; it wraps the name or value comparator
         * when a column is set to descending.
         */
        protected Comparator baseComparator;

        public InvertingSorter(Comparator baseComparator) {
            this.baseComparator = baseComparator;
        }

        public int compare(Object firstObject, Object secondObject) {
            return - baseComparator.compare(firstObject, secondObject);
        }
    }

    /**
     * A toolbar dropdown item that dynamically lists metric results.
     */
    public static class HistoryDropDownAction extends Action implements IMenuCreator {
        /**
         * At most ten sets appear directly in the drop-down; a longer history adds an entry that
         * opens the full list dialog.
         */
        public static final int RESULTS_IN_DROP_DOWN = 10;
        private Menu dropDownMenu;
        final MetricsView view;

        /**
         * Constructs the action.
         */
        public HistoryDropDownAction(MetricsView view) {
            this.view = view;
            setText("History");
            setToolTipText("Previous Metric Results");
            CodeProAnalysisUI.setActionImageDescriptors(this, "history");
            HelpUtilities.setHelp(this, "com.lanrivia.assist.eclipse.metrics_view_history_action");
            setMenuCreator(this);
        }

        /**
         * Clicking the button itself opens the full history dialog rather than the menu.
         */
        public void run() {
            (new HistoryListAction(view)).run();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#dispose()
         */
        public void dispose() {
            if (dropDownMenu != null) {
                dropDownMenu.dispose();
                dropDownMenu = null;
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
         */
        public Menu getMenu(Menu parent) {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
         */
        public Menu getMenu(Control parent) {
            // The menu is rebuilt on each opening from the manager's current sets, after disposing
            // the previous menu.
            dispose();
            Menu menu = new Menu(parent);
            dropDownMenu = menu;
            AnalysisResultSet[] results = MetricManager.getInstance().getAnalysisResults();
            int count = results.length;
            boolean checked = addEntries(menu, results);

            // With more than ten sets, the "Other Metrics" entry is checked when no listed entry
            // is. Example: with twelve sets and the eleventh on display, no entry among the ten is
            // checked, so this one is.
            if (count > RESULTS_IN_DROP_DOWN) {
                new MenuItem(menu, SWT.SEPARATOR);
                Action others = new HistoryListAction(view);
                others.setChecked(!checked);
                addActionToMenu(menu, others);
            }

            boolean hasResultSet = (view.getResultSet() != null);

            // The separator appears only when there were history entries above it.
            if (count > 0) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
            // Export needs a displayed set; Import is always available.
            ExportResultSetAction export = new ExportResultSetAction(view);
            export.setEnabled(hasResultSet);
            addActionToMenu(menu, export);

            addActionToMenu(menu, new ImportResultSetAction(view));
            return menu;
        }

        /**
         * Adds up to ten entries, checks the one equal to the displayed set and reports whether
         * any was checked.
         */
        protected boolean addEntries(Menu menu, AnalysisResultSet[] results) {
            boolean checked = false;
            int entryCount = Math.min(results.length, RESULTS_IN_DROP_DOWN);
            for (int i = 0; i < entryCount; i++) {
                HistoryAction action = new HistoryAction(view, (MetricResultSet) results[i]);
                boolean isCurrentSet = results[i].equals(view.resultSet);
                action.setChecked(isCurrentSet);
                checked = checked || isCurrentSet;
                addActionToMenu(menu, action);
            }
            return checked;
        }

        /**
         * The contribution item appends the action to the end of the menu, index -1, with the
         * action's own text and checked state.
         */
        protected void addActionToMenu(Menu menu, Action action) {
            ActionContributionItem item = new ActionContributionItem(action);
            item.fill(menu, -1);
        }
    }

    /**
     * An action that displays a metric result.
     */
    public static class HistoryAction extends Action {
        protected MetricResultSet resultSet;
        final MetricsView view;

        /**
         * The label, description and tooltip all take the set's name, so the set must not be null.
         */
        public HistoryAction(MetricsView view, MetricResultSet resultSet) {
            this.view = view;
            setResultSet(resultSet);
        }

        /* (non-Javadoc)
         * Method declared in IAction
         */
        public void run() {
            // Shows this entry's set, resetting any drill-in navigation.
            view.viewResultSet(resultSet);
        }

        /**
         * Sets the resultSet.
         * @param resultSet The resultSet to set
         */
        protected void setResultSet(MetricResultSet resultSet) {
            this.resultSet = resultSet;
            String name = resultSet.getName();
            setText(name);
            setDescription(name);
            setToolTipText(name);
        }
    }

    /**
     * An action that exports the current metric result set.
     */
    public static class ExportResultSetAction extends Action {
        final MetricsView view;

        public ExportResultSetAction(MetricsView view) {
            this.view = view;            
            setText("Export...");
            setDescription("Export Metric Result Set");
            setToolTipText("Export the currently selected metric result set");
        }

        /* (non-Javadoc)
         * Method declared in IAction
         */
        public void run() {
            // Exports the set that is on display when the action runs.
            view.exportResultSet();
        }
    }

    /**
     * An action that imports a previously exported metric result set.
     */
    public static class ImportResultSetAction extends Action {
        final MetricsView view;

        public ImportResultSetAction(MetricsView view) {
            this.view = view;
            setText("Import...");
            setDescription("Import Metric Result Set");
            setToolTipText("Import a previously exported metric result set");
        }

        /* (non-Javadoc)
         * Method declared in IAction
         */
        public void run() {
            // The imported set is shown once the manager reports it as added.
            view.importResultSet();
        }
    }

}
