/*
 * A workbench view that shows one code coverage report at a time, either as a project hierarchy in
 * a tree or as a flat list in a table, beside a details pane with per-metric ratios, percentages
 * and bars and a history graph. The report manager drives it: a registered listener passes each
 * report selection change to viewCodeCoverageReport. That method sets currentReport, drops the
 * cached report series and delta map, gives the report to both viewers as input, and refreshes the
 * details and action enablement. When coverage markers are enabled, a part listener adds and
 * removes markers on Java editors as they open, close or change input. Menu and toolbar actions
 * sort, switch style, generate or e-mail HTML, text and XML reports, and export or import raw
 * report files. The style, sort order, expanded items and selection are written to a memento and
 * applied again when the view is next created.
 */
package com.lanrivia.assist.eclipse.coverage.ui.view;

import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerAdapter;
import com.lanrivia.assist.eclipse.coverage.event.CoverageReportManagerEvent;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageElement;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageElementSeries;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportSeries;
import com.lanrivia.assist.eclipse.coverage.model.IMarkable;
import com.lanrivia.assist.eclipse.coverage.reports.HTMLCoverageReportWriter;
import com.lanrivia.assist.eclipse.coverage.ui.CodeCoverageReportUtilities;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;
import com.lanrivia.assist.eclipse.coverage.ui.event.UIPreferenceEvent;
import com.lanrivia.assist.eclipse.coverage.ui.event.UIPreferenceListener;
import com.lanrivia.assist.eclipse.coverage.ui.model.ElementSeriesLineGraphData;
import com.lanrivia.assist.eclipse.coverage.ui.preferences.CodeCoverageUIPreferences;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.ArrayUtilities;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.PartManager;
import com.lanrivia.eclipse.analysis.utilities.ui.PlatformUIUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.FileDialogUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.CardLayout;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.PercentageBar;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.SelfOrientingSashForm;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mailservice.MailAttachment;
import com.lanrivia.eclipse.mailservice.MailService;
import com.vladium.emma.data.DataFactory;
import com.vladium.emma.data.ICoverageData;
import com.vladium.emma.data.IMergeable;
import com.vladium.emma.data.IMetaData;
import com.vladium.emma.report.AbstractReportGenerator;
import com.vladium.emma.report.IReportGenerator;
import com.vladium.emma.report.SourcePathCache;
import com.vladium.util.IProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/** This class is the Code Coverage ViewPart. */
public class CodeCoverageView  extends CodeProViewPart {
  /**
   * Preference store shared by the view and its label providers, which reach it through the view
   * reference; values are read at each refresh, so a changed preference shows up on the next
   * repaint or update.
   */
  private CodeCoverageUIPreferences preferences;

  public CodeCoverageView() {
    // Fetched in the constructor because createPartContentImpl, configureBarGraphs and the
    // preference listener all read it before anything else could set it.
    preferences = CodeCoverageUIPreferences.getDefault();
  }
    
  /** Returns the CodeCoverageElement that is selected, if there is one. */
  protected CodeCoverageElement getSelectedElement() {
    // Only one viewer is visible at a time through the card layout, so reportStyle decides which
    // viewer's selection counts; a stale selection in the hidden viewer is ignored.
    if (reportStyle == REPORT_STYLE_TREE) { return getElementSelectedInTree(); }
    return getElementSelectedInTable(); }
  
  /** Returns the CodeCoverageElement that is selected, if there is
    * one and if the CodeCoverageElementView is in tree style. */
  public CodeCoverageElement getElementSelectedInTree() {
    ISelection selection = coverageTreeViewer.getSelection();
    // Only the first element of a structured selection is used; both viewers are created with
    // SWT.SINGLE, so there is at most one.
    if (selection instanceof StructuredSelection == false) { return null; }
    Object element = ((StructuredSelection) selection).getFirstElement();
    if (element instanceof CoverageItem == false) { return null; }
    // A message-only item, shown for a report that could not be loaded, has no element, so this
    // returns null for it as well as for an empty selection.
    return ((CoverageItem) element).getElement(); }
  
  /** Returns the CodeCoverageElement that is selected, if there is one
    * and if the CodeCoverageElementView is in flat list style. */
  public CodeCoverageElement getElementSelectedInTable() {
    ISelection selection = coverageTableViewer.getSelection();
    if (selection instanceof StructuredSelection == false) { return null; }
    Object element = ((StructuredSelection) selection).getFirstElement();
    if (element instanceof CoverageItem == false) { return null; }
    // Mirrors getElementSelectedInTree for the table viewer; the same null results apply for no
    // selection and for the message item.
    return ((CoverageItem) element).getElement(); }
  
  /** Returns the report series that corresponds to the current report. */
  private CodeCoverageReportSeries getReportSeries() {
    // Computed lazily and cached; both setCodeCoverageReport_ruler and
    // setCodeCoverageReport_markers reset the cache to null, so the next call looks up the series
    // for the new report, and it stays null while no report is shown.
    if (reportSeries == null && currentReport != null) {
      reportSeries = CodeCoverageReportManager.getInstance().getCodeCoverageReportSeries(currentReport); }
    return reportSeries; }
  
  /** Returns all visible items in the tree (in a flattened array). */
  private TreeItem[] getVisibleItems() {
    // Flattens the tree in display order, a pre-order walk that descends only into expanded items;
    // saveState writes indices into this array and the restore step reads them back, so both sides
    // depend on the same walk. Example: roots A (expanded, children A1 and A2) and B give [A, A1,
    // A2, B], so B has index 3.
    ArrayList items = new ArrayList();
    // Before the tree is created the walk starts from an empty root array and yields an empty
    // result instead of failing.
    addVisibleItems(items, (coverageTree == null) ? new TreeItem[0] : coverageTree.getItems());
    return (TreeItem[]) items.toArray(new TreeItem[items.size()]); }
  
  /** Adds the visible roots and their descendants to the list of items. */
  private void addVisibleItems(ArrayList items, TreeItem[] roots) {
    for (int i = 0; i < roots.length; i++) {
      TreeItem root = roots[i];
      items.add(root);
      // Children of a collapsed item are skipped even if their TreeItems already exist, so only
      // rows the user can see get an index.
      if (root.getExpanded()) { addVisibleItems(items, root.getItems()); } } }
  
  /** Creates the content part of the part, which is everything other than
    * the part title. */
  protected void createPartContentImpl(Composite parent) {

      // initialize layout
      GridLayout layout = new GridLayout();
      // Zero margins and a single column let the sash fill the whole content area.
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.numColumns = 1;
      parent.setLayout(layout);

      // create sash form
      SelfOrientingSashForm sash = createSash(parent);
      sash.setLayoutData(new GridData(GridData.FILL_BOTH));

      // create content description
      setContentDescription(" ");

      // create report area
      createReportArea(sash);

      // create details area
      createDetails(sash);

      // create action bar
      createActionBar();

      // add listeners
      CodeCoverageReportManager manager = CodeCoverageReportManager.getInstance();
      // The report list is only used to decide whether any state is worth restoring; the report
      // actually shown is the manager's current report.
      CodeCoverageReport[] reports = manager.getMostRecentCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);
      // The listener is registered before the deferred restore runs so no selection change is
      // missed; dispose removes it.
      reportListener = new CoverageReportListener(this);
      manager.addCoverageReportManagerListener(reportListener);
      
      // restore state from history
      if (reports.length > 0) {
          // Restoration is deferred with asyncExec so it runs after part creation finishes, on the
          // UI thread; with safely set to true the viewers are refreshed directly rather than
          // through a second asyncExec, so the expansion and selection applied next find refreshed
          // items.
          getViewSite().getShell().getDisplay().asyncExec(new Runnable() { public void run() {
              CodeCoverageReport report = null;
              // The report shown is the manager's current report. It is shown first so that the
              // viewers have input before saved state is restored into them.
              report = manager.getCurrentReport();
              viewCodeCoverageReport(report, true);
              if (memento != null) {
                  Integer reportStyleInt = memento.getInteger(REPORT_STYLE);
                  if (reportStyleInt != null) {
                      // reportStyle is reset to an impossible value first so safelySetReportStyle
                      // does not return early when the saved style equals the initial tree style;
                      // the switch then shows the right card and refreshes its viewer.
                      reportStyle = -1;
                      safelySetReportStyle(reportStyleInt.intValue()); }
                  String sortOrder = memento.getString(SORT_ORDER);
                  if (sortOrder != null) {
                      // These strings match the ones saveState writes, which are independent of
                      // the action ids; an unknown or missing value leaves the default name sort.
                      // The check marks are set here by hand because safelySetSorter only changes
                      // the comparator and refreshes.
                      if (sortOrder.equals("sortByName")) { //$NON-NLS-1$
                          sortByNameAction.setChecked(true);
                          sortByPercentageAction.setChecked(false);
                          sortByUncoveredLinesAction.setChecked(false);
                          safelySetSorter(CodeCoverageElement.SORT_BY_NAME); }
                      else if (sortOrder.equals("sortByInstructionCoverage")) { //$NON-NLS-1$
                          sortByNameAction.setChecked(false);
                          sortByPercentageAction.setChecked(true);
                          sortByUncoveredLinesAction.setChecked(false);
                          safelySetSorter(CodeCoverageElement.SORT_BY_INSTRUCTION_COVERAGE); }
                      else if (sortOrder.equals("sortByUncoveredLines")) { //$NON-NLS-1$
                          sortByNameAction.setChecked(false);
                          sortByPercentageAction.setChecked(false);
                          sortByUncoveredLinesAction.setChecked(true);
                          safelySetSorter(CodeCoverageElement.SORT_BY_UNCOVERED_LINES); } }
                  if (reportStyle == REPORT_STYLE_TREE) {
                      // The saved indices are in ascending order and were taken with every listed
                      // item expanded. Expanding item i only inserts rows after i, so each index
                      // stays valid as long as the visible list is rebuilt after every expansion.
                      // Example: saved "0,2" on an initial [A, B] expands A to give [A, A1, A2,
                      // B], then index 2 expands A2, reproducing the saved shape.
                      String[] indexStrings = StringUtilities.splitString(
                          memento.getString(EXPANDED_INDICES), ",", false, false);
                      Integer selectionIndex = memento.getInteger(SELECTION_INDEX);
                      TreeItem[] visibleItems = getVisibleItems();
                      for (int i = 0; i < indexStrings.length; i++) {
                          int index = Integer.parseInt(indexStrings[i]);
                          // An index past the end of the current visible list is skipped, which
                          // happens when the report now has fewer rows than when the state was
                          // saved.
                          if (index < visibleItems.length) {
                              visibleItems[index].setExpanded(true);
                              visibleItems = getVisibleItems(); } }
                      // The selection index refers to the fully restored visible list, so it is
                      // applied only after all expansions; a missing or negative value leaves
                      // nothing selected.
                      if (selectionIndex != null && selectionIndex.intValue() >= 0) {
                          int selIndex = selectionIndex.intValue();
                          if (selIndex < visibleItems.length) {
                              coverageTree.setSelection(new TreeItem[] { visibleItems[selIndex] }); } } }
                  else {
                      // In list styles the saved index is the table's own row index, where -1
                      // means no selection, hence the non-negative check.
                      Integer selectionIndex = memento.getInteger(SELECTION_INDEX);
                      if (selectionIndex != null && selectionIndex.intValue() >= 0) {
                          coverageTable.setSelection(selectionIndex.intValue()); } } }
              // Programmatic setSelection calls in SWT do not fire selection listeners, so the
              // details pane is refreshed explicitly to match the restored selection.
              updateDetails(); } }); }
        
      // add preference listener
      preferenceListener = new UIPreferenceListener() {
        public void preferenceChanged(UIPreferenceEvent event) {
          String preferenceName = event.getPreferenceName();
          // Preferences that change label text or threshold colouring need both viewers rebuilt;
          // the colour preferences only affect the percentage bars in the details pane.
          if (preferenceName == ".showDeltaInLabel" //$NON-NLS-1$
              || preferenceName == ".showUncoveredLinesInLabel" //$NON-NLS-1$
              || preferenceName == ".useCoverageThreshold" //$NON-NLS-1$
              || preferenceName == ".minimumCoverageThreshold" //$NON-NLS-1$
              || preferenceName == ".coverageThresholdColor") { //$NON-NLS-1$
            // Both viewers are refreshed, not only the visible one, and each keeps its expansion
            // and selection because preserveState is true.
            updateTreeViewer(true);
            updateTableViewer(true); }
          else if (preferenceName == ".useCustomCoverageColors" //$NON-NLS-1$
              || preferenceName == ".coveredCoverageColor" //$NON-NLS-1$
              || preferenceName == ".uncoveredCoverageColor") { //$NON-NLS-1$
            // Only the bar colours change, so no viewer refresh is needed; updateDetails also
            // reapplies the class bar colours on its next run.
            configureBarGraphs(); } } };
      // Removed again in dispose; the null check there covers a view whose content was never
      // created.
      preferences.addPreferenceListener(preferenceListener);
      
      // add part listener
      if (CodeProCoverageUIPlugin.useCoverageMarkers()) {
          // The same condition guards removal in dispose, so the result of useCoverageMarkers must
          // not change while the view is open or the listener could be left registered.
          PartManager.addPartListener(partListener); }

      // add help
      setHelp(parent, "com.lanrivia.assist.eclipse.code_coverage_view_context"); }
  
  /** Creates the sash form to split the tree and details. */
  protected SelfOrientingSashForm createSash(Composite parent) {
    // The report area and the details are added to the sash in creation order, report first.
    return new SelfOrientingSashForm(parent, SWT.HORIZONTAL); }

    /** Creates the report area. */
    protected void createReportArea(Composite parent) {

        // create composite
        reportArea = new Composite(parent, SWT.NONE);
        reportArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        // initialize layout
        reportAreaLayout = new CardLayout(reportArea);
        reportArea.setLayout(reportAreaLayout);

        // create tree
        createCoverageTree(reportArea);

        // create table
        createCoverageTable(reportArea);

        // show tree initially
        reportAreaLayout.show(REPORT_TREE); }
    
    /** Creates the coverage tree widget. */
    protected void createCoverageTree(Composite parent) {

        // create tree control
        coverageTree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        // The layout data is the card name string rather than a GridData, because the card layout
        // uses it as the lookup key.
        coverageTree.setLayoutData(REPORT_TREE);

        // add selection listener
        coverageTree.addSelectionListener(new SelectionListener() {
            // A plain selection only refreshes actions and details, while a default selection such
            // as pressing Enter opens the selected element in an editor.
            public void widgetSelected(SelectionEvent event) {
                updateActions();
                updateDetails(); }
            public void widgetDefaultSelected(SelectionEvent event) {
                goToFile(getElementSelectedInTree()); } });

        // create tree menu
        createCoverageTreeMenu();

        // create tree viewer
        createCoverageTreeViewer(); }
    
    /** Creates the coverage tree's right-click menu. */
    protected void createCoverageTreeMenu() {

        // create menu
        Menu treeMenu = new Menu(coverageTree);

        // go to file
        goToFileTreeItem = new MenuItem(treeMenu, SWT.NONE);
        goToFileTreeItem.setText("&Go to File");
        goToFileTreeItem.setImage(CodeProCoverageUIPlugin.getImage("dlcl16/search_goto_disabled.gif")); //$NON-NLS-1$
        goToFileTreeItem.setEnabled(false);
        goToFileTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                goToFile(getElementSelectedInTree()); }
            public void widgetDefaultSelected(SelectionEvent event) {} });
        new MenuItem(treeMenu, SWT.SEPARATOR);

        // generate HTML report
        exportHTMLTreeItem = new MenuItem(treeMenu, SWT.NONE);
        exportHTMLTreeItem.setText("Generate HTML Report");
        exportHTMLTreeItem.setImage(CodeProCoverageUIPlugin.getImage("clcl16/export_analysis_as_html_hover.gif")); //$NON-NLS-1$
        exportHTMLTreeItem.setEnabled(false);
        exportHTMLTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("html"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // generate text report
        exportTextTreeItem = new MenuItem(treeMenu, SWT.NONE);
        exportTextTreeItem.setText("Generate Text Report");
        exportTextTreeItem.setEnabled(false);
        exportTextTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("txt"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) { } });

        // generate XML report
        exportXMLTreeItem = new MenuItem(treeMenu, SWT.NONE);
        exportXMLTreeItem.setText("Generate XML Report");
        exportXMLTreeItem.setEnabled(false); 
        exportXMLTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("xml"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) {} });
        
        // E-mail report
        if (MailService.hasProvider()) {

            // create menu item
            emailItem = new MenuItem(treeMenu, SWT.CASCADE);
            emailItem.setText("E-mail Report");
            emailItem.setEnabled(false);

            // create sub-menu
            Menu emailMenu = new Menu(emailItem);
            emailItem.setMenu(emailMenu);

            // send HTML
            MenuItem item = new MenuItem(emailMenu, SWT.NONE);
            item.setText("As HTML");
            item.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent event) {
                    // HTML is sent inline (asAttachment false), so the report contents become the
                    // message body; text and XML are sent with a short note, and the generated
                    // file is attached in every case.
                    emailReport("html", false); }
                public void widgetDefaultSelected(SelectionEvent event) {} });

            // send text
            item = new MenuItem(emailMenu, SWT.NONE);
            item.setText("As Text");
            item.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent event) {
                    emailReport("txt", true); }
                public void widgetDefaultSelected(SelectionEvent event) {} });

            // send XML
            item = new MenuItem(emailMenu, SWT.NONE);
            item.setText("As XML");
            item.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent event) {
                    emailReport("xml", true); }
                public void widgetDefaultSelected(SelectionEvent event) {} }); }
        new MenuItem(treeMenu, SWT.SEPARATOR);
        
        // export
        exportReportTreeItem = new MenuItem(treeMenu, SWT.NONE);
        exportReportTreeItem.setText("Export Report...");
        exportReportTreeItem.setEnabled(false);
        exportReportTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                exportReport(); }
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // import
        importReportTreeItem = new MenuItem(treeMenu, SWT.NONE);
        importReportTreeItem.setText("Import Report...");
        // Import is enabled from the start because it adds a new report and does not need one to
        // be shown.
        importReportTreeItem.setEnabled(true);
        importReportTreeItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                importReport(); }
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // set menu
        coverageTree.setMenu(treeMenu); }
    
    /** Creates the coverage tree viewer widget. */
    protected void createCoverageTreeViewer() {

        // create viewer
        coverageTreeViewer = new TreeViewer(coverageTree);
        // Hash lookup relies on CoverageItem.equals and hashCode, which compare the wrapped
        // element; the content provider creates new wrappers on every call, and this lets them map
        // onto the existing tree items.
        coverageTreeViewer.setUseHashlookup(true);

        // create label provider
        CodeCoverageLabelProvider labelProvider = new CodeCoverageLabelProvider(this);
        // The delegating provider calls getStyledText so the coverage suffix is drawn in the
        // qualifier style; the table uses a decorating provider with plain getText instead.
        coverageTreeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));

        // create content provider
        coverageTreeViewer.setContentProvider(new CodeCoverageTreeContentProvider());

        // add double click listener
        coverageTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                goToFile(getElementSelectedInTree()); } });

        // add tree listener
        coverageTreeViewer.addTreeListener(new ITreeViewerListener() {
            // Threshold colouring is applied again when a node expands, so child items created by
            // the expansion get coloured too; updateItem recurses from the expanded item through
            // all of its current children.
            public void treeExpanded(TreeExpansionEvent event) {

                // get tree item
                Object element = event.getElement();
                if (element instanceof CoverageItem == false) { return; }
                TreeItem item = getItem((CoverageItem) element);
                if (item == null) { return; }

                // do special coloring when a parent is expanded
                if (preferences.getUseCoverageThreshold()) {
                    updateItem(item, preferences.getMinimumCoverageThreshold(), preferences.getCoverageThresholdColor()); } }
            public void treeCollapsed(TreeExpansionEvent event) {}
            // Depth-first search for the TreeItem whose data is this exact wrapper instance,
            // compared by identity; it returns null when no item holds it.
            private TreeItem getItem(CoverageItem element) {
                return getItem(coverageTreeViewer.getTree().getItems(), element); }
            private TreeItem getItem(TreeItem[] items, CoverageItem element) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getData() == element) { return items[i]; }
                    TreeItem item = getItem(items[i].getItems(), element);
                    if (item != null) { return item; } }
                return null; } }); }
    
    /** Creates the coverage table widget. */
    protected void createCoverageTable(Composite parent) {

        // create table control
        coverageTable = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        coverageTable.setLayoutData(REPORT_TABLE);
        // A single header-less column makes the table look like a plain list.
        coverageTable.setHeaderVisible(false);

        // add selection listener
        coverageTable.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                updateActions();
                updateDetails(); }
            public void widgetDefaultSelected(SelectionEvent event) {
                goToFile(getElementSelectedInTable()); } });

        // create table layout and columns
        TableLayout layout = new AutoResizeTableLayout(coverageTable);
        coverageTable.setLayout(layout);
        // One column with weight 100 that the user cannot resize, so it takes the whole table
        // width.
        layout.addColumnData(new ColumnWeightData(100, false));
        new TableColumn(coverageTable, SWT.LEFT);

        // create table menu
        createCoverageTableMenu();

        // create table viewer
        createCoverageTableViewer(); }
    
    /** Creates the coverage table's right-click menu. */
    protected void createCoverageTableMenu() {

        // create menu
        Menu tableMenu = new Menu(coverageTable);

        // go to file
        goToFileTableItem = new MenuItem(tableMenu, SWT.NONE);
        goToFileTableItem.setText("&Go to File");
        goToFileTableItem.setImage(CodeProCoverageUIPlugin.getImage("dlcl16/search_goto_disabled.gif")); //$NON-NLS-1$
        goToFileTableItem.setEnabled(false);
        goToFileTableItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                goToFile(getElementSelectedInTable()); }
            public void widgetDefaultSelected(SelectionEvent event) {} });
        new MenuItem(tableMenu, SWT.SEPARATOR);

        // generate HTML report
        exportHTMLTableItem = new MenuItem(tableMenu, SWT.NONE);
        exportHTMLTableItem.setText("Generate HTML Report");
        // The table menu mirrors the tree menu's generate items; enablement for all of them is
        // driven by updateActions.
        exportHTMLTableItem.setImage(CodeProCoverageUIPlugin.getImage("misc/report.gif")); //$NON-NLS-1$
        exportHTMLTableItem.setEnabled(false);
        exportHTMLTableItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("html"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // generate text report
        exportTextTableItem = new MenuItem(tableMenu, SWT.NONE);
        exportTextTableItem.setText("Generate Text Report");
        exportTextTableItem.setEnabled(false);
        exportTextTableItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("txt"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // generate XML report
        exportXMLTableItem = new MenuItem(tableMenu, SWT.NONE);
        exportXMLTableItem.setText("Generate XML Report");
        exportXMLTableItem.setEnabled(false);
        exportXMLTableItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                generateReport("xml"); } //$NON-NLS-1$
            public void widgetDefaultSelected(SelectionEvent event) {} });

        // set menu
        coverageTable.setMenu(tableMenu); }
    
    /** Creates the table viewer widget. */
    protected void createCoverageTableViewer() {

        // create viewer
        coverageTableViewer = new TableViewer(coverageTable);
        coverageTableViewer.setUseHashlookup(true);

        // create label provider
        CodeCoverageLabelProvider provider = new CodeCoverageLabelProvider(this);
        // The workbench decorator is applied on top of the coverage labels so table rows carry the
        // same decorations as other Java element views.
        ILabelDecorator decorator = getSite().getWorkbenchWindow().getWorkbench().getDecoratorManager().getLabelDecorator();
        coverageTableViewer.setLabelProvider(new DecoratingLabelProvider(provider, decorator));

        // create content provider
        coverageTableViewer.setContentProvider(new CodeCoverageTableContentProvider());

        // add double click listener
        coverageTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                goToFile(getElementSelectedInTable()); } }); }
    
    /** Creates the details area (and tabs). */
    protected void createDetails(Composite parent) {

        // create composite
        Composite composite = new Composite(parent, SWT.NONE);

        // create layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 5;
        layout.marginRight = 0;
        composite.setLayout(layout);

        // create tab folder
        detailFolder = new CTabFolder(composite, SWT.BORDER | SWT.TOP);
        detailFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        // create details tab
        CTabItem item = new CTabItem(detailFolder, SWT.NONE);
        item.setText("Details");
        item.setControl(createSimpleDetails(detailFolder));

        // create history tab
        item = new CTabItem(detailFolder, SWT.NONE);
        item.setText("History");
        item.setControl(createHistoyDetails(detailFolder)); }

    /** Creates the folder that is displayed when "details" are clicked. */
    protected Control createSimpleDetails(Composite parent) {
       
        // create detail area
        detailArea = new Composite(parent, SWT.NONE);
       
        // initialize layout
        detailAreaLayout = new CardLayout(detailArea);
        detailArea.setLayout(detailAreaLayout);
       
        // create card details
        createNoSelectionDetails(detailArea);
        createSelectionDetails(detailArea);
       
        // set card layout
        detailAreaLayout.show(DETAIL_NO_SELECTION);
       
        return detailArea; }
    
    /** Creates the details when there is no item selected. */
    protected void createNoSelectionDetails(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Select an item from the tree to see coverage details.");
        label.setLayoutData(DETAIL_NO_SELECTION); }
    
    /** Creates the details when there is an item selected. */
    protected void createSelectionDetails(Composite parent) {
        Composite details = new Composite(parent, SWT.NONE);
        details.setLayoutData(DETAIL_SELECTION);
        
        GridLayout layout = new GridLayout();
        // Four columns per row (caption, ratio, percentage, bar) and five rows in fixed order:
        // classes, methods, lines, blocks, instructions. Grid columns share one width, so the
        // width hints set on the first row's ratio and percentage labels size those columns for
        // every row.
        layout.numColumns = 4;
        details.setLayout(layout);

        classLabel = new Label(details, SWT.NONE);
        classLabel.setText("Classes: ");
        GridData data = new GridData();
        classLabel.setLayoutData(data);

        classRatio = new Label(details, SWT.CENTER);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.widthHint = 72;
        classRatio.setLayoutData(data);

        classPercentage = new Label(details, SWT.RIGHT);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.widthHint = 50;
        classPercentage.setLayoutData(data);

        classBar = new PercentageBar(details, SWT.SMOOTH | SWT.HORIZONTAL);
        // Each bar runs from 0 to 100 to match the whole-number percentages that updateDetails
        // passes to setSelection.
        classBar.setMinimum(0);
        classBar.setMaximum(100);
        classBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        methodLabel = new Label(details, SWT.NONE);
        methodLabel.setText("Methods: ");
        methodLabel.setLayoutData(new GridData());

        methodRatio = new Label(details, SWT.CENTER);
        methodRatio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        methodPercentage = new Label(details, SWT.RIGHT);
        methodPercentage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        methodBar = new PercentageBar(details, SWT.SMOOTH | SWT.HORIZONTAL);
        methodBar.setMinimum(0);
        methodBar.setMaximum(100);
        methodBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        lineLabel = new Label(details, SWT.NONE);
        lineLabel.setText("Lines: ");
        lineLabel.setLayoutData(new GridData());

        lineRatio = new Label(details, SWT.CENTER);
        lineRatio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        linePercentage = new Label(details, SWT.RIGHT);
        linePercentage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        lineBar = new PercentageBar(details, SWT.SMOOTH | SWT.HORIZONTAL);
        lineBar.setMinimum(0);
        lineBar.setMaximum(100);
        lineBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        blockLabel = new Label(details, SWT.NONE);
        blockLabel.setText("Blocks: ");
        blockLabel.setLayoutData(new GridData());

        blockRatio = new Label(details, SWT.CENTER);
        blockRatio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        blockPercentage = new Label(details, SWT.RIGHT);
        blockPercentage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        blockBar = new PercentageBar(details, SWT.SMOOTH | SWT.HORIZONTAL);
        blockBar.setMinimum(0);
        blockBar.setMaximum(100);
        blockBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        instructionLabel = new Label(details, SWT.NONE);
        instructionLabel.setText("Instructions: ");
        instructionLabel.setLayoutData(new GridData());

        instructionRatio = new Label(details, SWT.CENTER);
        instructionRatio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        instructionPercentage = new Label(details, SWT.RIGHT);
        instructionPercentage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        instructionBar = new PercentageBar(details, SWT.SMOOTH | SWT.HORIZONTAL);
        instructionBar.setMinimum(0);
        instructionBar.setMaximum(100);
        instructionBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Called last because it sets colours on all five bars, which must exist by then.
        configureBarGraphs(); }
    
    /** Configures the bar graphs. */
    protected void configureBarGraphs() {
        Color foreground;
        Color background;
        // With custom colours off, null is passed, which SWT treats as the widget's default
        // colour.
        if (preferences.getUseCustomCoverageColors()) {
            foreground = preferences.getCoveredCoverageColor();
            background = preferences.getUncoveredCoverageColor(); }
        else {
            foreground = null;
            background = null; }
        classBar.setForeground(foreground);
        classBar.setBackground(background);
        methodBar.setForeground(foreground);
        methodBar.setBackground(background);
        lineBar.setForeground(foreground);
        lineBar.setBackground(background);
        blockBar.setForeground(foreground);
        blockBar.setBackground(background);
        instructionBar.setForeground(foreground);
        instructionBar.setBackground(background); }
    
    /** Creates the folder that is displayed when "history" is clicked. */
    protected Control createHistoyDetails(Composite parent) { 

        // create graph
        historyGraph = new LineGraph(parent, SWT.NONE);

        // initialize properties
        historyGraph.setLineRGBs(new RGB[] {
            new RGB(89,153,97), new RGB(255, 219, 24), new RGB(65, 119, 175), 
            new RGB(231, 96, 97), new RGB(160, 160, 160)});
        // The graph starts with the shared empty data so the history tab draws nothing until an
        // element is selected.
        historyGraph.setLineWidth(2);
        historyGraph.setKeyLocation(4);
        historyGraph.setGraphData(EMPTY_GRID_DATA);
        historyGraph.setShowsGraphTitle(false);
        historyGraph.setShowsDependentGrid(true);
        
        return historyGraph; }

    /** Creates the actions for each of the toolbar items. */
    protected void createActionBar() {

        // create sort by name
        sortByNameAction = new SortByAction(this, "sortByName", CodeCoverageElement.SORT_BY_NAME);
        sortByNameAction.setText("Sort by Name");
        sortByNameAction.setToolTipText("Sort by Name");
        sortByNameAction.setChecked(true);
        CodeProCoverageUIPlugin.setActionImageDescriptors(sortByNameAction, "sort_by_name"); //$NON-NLS-1$

        // create sort by percentage
        sortByPercentageAction = new SortByAction(this, "sortByPercentage", CodeCoverageElement.SORT_BY_INSTRUCTION_COVERAGE);
        sortByPercentageAction.setText("Sort by Percentage");
        sortByPercentageAction.setToolTipText("Sort by Percentage");
        sortByPercentageAction.setChecked(false);
        CodeProCoverageUIPlugin.setActionImageDescriptors(sortByPercentageAction, "sort_by_percentage"); //$NON-NLS-1$

        // create sort by uncovered lines
        sortByUncoveredLinesAction = new SortByAction(this, "sortByUncoveredLines", CodeCoverageElement.SORT_BY_UNCOVERED_LINES);
        sortByUncoveredLinesAction.setText("Sort by Uncovered Lines");
        sortByUncoveredLinesAction.setToolTipText("Sort by Uncovered Lines");
        sortByUncoveredLinesAction.setChecked(false);
        CodeProCoverageUIPlugin.setActionImageDescriptors(sortByUncoveredLinesAction, "sort_by_uncovered_lines"); //$NON-NLS-1$

        // create styles action
        styleAction = new StyleDropDownAction(this);

        // create import coverage
        importCoverageReportAction = new Action("importCoverage") { public void run() {
            importCoverageReport(); } };
        importCoverageReportAction.setText("Import a Code Coverage Report");
        importCoverageReportAction.setToolTipText("Import a Code Coverage Report");
        CodeProCoverageUIPlugin.setActionImageDescriptors(importCoverageReportAction, "import1"); //$NON-NLS-1$

        // create generate report
        generateReportAction = new Action("generateReport") { public void run() {
            // The toolbar button always produces HTML; the other formats are reachable only from
            // the context menus.
            generateReport("html"); } }; //$NON-NLS-1$
        generateReportAction.setText("Generate an HTML Report...");
        generateReportAction.setToolTipText("Generate an HTML Report...");
        generateReportAction.setEnabled(false);
        CodeProCoverageUIPlugin.setActionImageDescriptors(generateReportAction, "export_analysis_as_html"); //$NON-NLS-1$

        // create remove item
        removeItemAction = new Action("removeItem") { public void run() {
            // The remove actions only call the manager; the view learns about the resulting change
            // through the report listener.
            CodeCoverageReportManager.getInstance().removeCurrentCodeCoverageReport(); } };
        removeItemAction.setText("Remove Current Code Coverage Report");
        removeItemAction.setToolTipText("Remove Current Code Coverage Report");
        removeItemAction.setEnabled(false);
        CodeProCoverageUIPlugin.setActionImageDescriptors(removeItemAction, "remove_item2"); //$NON-NLS-1$

        // create remove all
        removeAllAction = new Action("removeAll") { public void run() {
            CodeCoverageReportManager.getInstance().removeAllCodeCoverageReports(); } };
        removeAllAction.setText("Remove all Code Coverage Reports");
        removeAllAction.setToolTipText("Remove all Code Coverage Reports");
        CodeProCoverageUIPlugin.setActionImageDescriptors(removeAllAction, "remove_all2"); //$NON-NLS-1$

        // create history action
        historyAction = new HistoryDropDownAction(this);

        // set up tool bar
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(new Separator());
        toolBar.add(sortByNameAction);
        toolBar.add(sortByPercentageAction);
        toolBar.add(sortByUncoveredLinesAction);
        toolBar.add(new Separator());
        toolBar.add(styleAction);
        toolBar.add(new Separator());
        toolBar.add(generateReportAction);
        toolBar.add(new Separator());
        toolBar.add(removeItemAction);
        toolBar.add(removeAllAction);
        toolBar.add(historyAction);

        // create actions array
        sortActions = new SortByAction[] { sortByNameAction, sortByPercentageAction, sortByUncoveredLinesAction };

        // set up action bar menu
        IMenuManager menuManager = actionBars.getMenuManager();
        menuManager.add(new Action("Preferences...") { public void run() {
            CodeProCoverageUIPlugin.showPreferences(); } }); }
    
    /** Passing the focus request to the viewer's control. */
    public void setFocus() {
        // The guard covers calls made before content creation or after disposal of the tree.
        if (coverageTree != null && !coverageTree.isDisposed()) { coverageTree.setFocus(); } }
    
    /** Clean up the listeners that were added. */
    public void dispose() {
        super.dispose();
        // The listeners are removed only if they were created, since creation of the content may not
        // have happened.
        if (preferenceListener != null) { preferences.removePreferenceListener(preferenceListener); }
        if (reportListener != null) { CodeCoverageReportManager.getInstance().removeCoverageReportManagerListener(reportListener); }
        if (CodeProCoverageUIPlugin.useCoverageMarkers()) {
          PartManager.removePartListener(partListener); }
        // Clearing the markers is done by setting a null report, which deletes the coverage
        // markers in the workspace and empties both viewers' input.
        if (CodeProCoverageUIPlugin.useCoverageMarkers()) {
          // remove all markers
          try { new IWorkspaceRunnable() { public void run(IProgressMonitor monitor) {
            // The runnable is invoked directly with a null monitor; any failure is logged so
            // disposal still completes.
            setCodeCoverageReport_markers(null, monitor); } }.run(new NullProgressMonitor()); }
          catch (Throwable exception) { Logger.log("Exception while disposing of Coverage View", exception); } } }
    
    /** Goes to the file associated with the given report element. */
    final void goToFile(CodeCoverageElement element) {
      // No selection, or the message item shown for an unloadable report, yields null and nothing
      // opens.
      if (element == null) { return; }
      IJavaElement javaElement = element.getJavaElement();
      try {
        IResource resource = javaElement.getUnderlyingResource();
        // Only an element whose underlying resource is an IFile is opened; the editor is activated
        // and then scrolled to the element. Any failure, including from getUnderlyingResource, is
        // logged with the element's name.
        if (resource instanceof IFile) {
          IEditorPart editor = IDE.openEditor(getSite().getPage(), (IFile) resource, true);
          JavaUI.revealInEditor(editor, javaElement); } }
      catch (Exception exception) {
        Logger.log("Could not open element " + javaElement.getElementName(), exception); } }
    
    /** Imports a code coverage report file. */
    final void importCoverageReport() {}
    
    /** Generates report for the currently selected item. */
    final void generateReport(String extension) { 
        IMetaData metaData = null;
        ICoverageData coverageData = null;

        // prompt for file
        IPath filePath = FileDialogUtilities.openPathBrowser(getShell(), currentReport.getName().toString(), false, extension, new String[] { "*." + extension }); //$NON-NLS-1$
        if (filePath == null) { return; }

        // check file
        File reportFile = filePath.toFile();
        if (reportFile.exists()) {
          // Declining the overwrite prompt cancels the whole generation.
          boolean overwrite = YesNoPrompter.confirm(getShell(), "Overwrite", "Overwrite the existing export " + reportFile.getName() + "?", false);
          if (overwrite == false) { return; } }

        // create report generator
        IReportGenerator generator = AbstractReportGenerator.create(extension);

        // get coverage data
        CodeCoverageElement selectedElement = getSelectedElement();
        // When an element is selected its own report is used; otherwise the view's current report.
        CodeCoverageReport report = (selectedElement == null) ? currentReport : selectedElement.getCoverageReport();
        if (extension.equals("html")) { //$NON-NLS-1$
            generateHtmlReport(report, reportFile); }
        else {
            try {

                // load data files
                IMergeable[] results = DataFactory.load(report.getReportFile());
                for (int i = 0; i < results.length; i++) {
                  if (results[i] instanceof IMetaData) { metaData = (IMetaData) results[i]; }
                  else if (results[i] instanceof ICoverageData) { coverageData = (ICoverageData) results[i]; } }

                // generate report
                if (metaData == null || coverageData == null) { return; }
                String reportFileName = reportFile.getAbsolutePath();
                Properties properties = new Properties();
                // EMMA report properties are keyed by extension, e.g. for "txt" the output file
                // key becomes "report.txt.out.file"; encoding and depth come from the helpers
                // below.
                properties.put("report." + extension + ".out.file", reportFileName); //$NON-NLS-1$ //$NON-NLS-2$
                properties.put("report." + extension + ".out.encoding", getReportEncoding(extension)); //$NON-NLS-1$ //$NON-NLS-2$
                properties.put("report." + extension + ".depth", getReportDepth(extension)); //$NON-NLS-1$ //$NON-NLS-2$
                properties.put("report." + extension + ".columns", "name,class,method,block,line"); //$NON-NLS-1$ //$NON-NLS-2$
                // The source path cache lets the generator locate source files for the report; the
                // properties are wrapped with no defaults.
                generator.process(metaData, coverageData, new SourcePathCache(report.getSourcePath(), true), IProperties.Factory.wrap(properties, null)); } 
            catch (IOException exception) {
                Logger.log("Could not load report file " + reportFile.getAbsolutePath(), exception); }
        } }
    
    /**
     * HTML goes through a separate writer instead of the EMMA generator; the coverage threshold is
     * passed only when the preference is on, so rows below it can be marked.
     */
    private void generateHtmlReport(CodeCoverageReport report, File outFile) {
        try {
            HTMLCoverageReportWriter reportWriter = new HTMLCoverageReportWriter (report, outFile);
            if (preferences.getUseCoverageThreshold()) {
                reportWriter.setMinimumCoverageThreshold (preferences.getMinimumCoverageThreshold());
            }
            reportWriter.writeReport ();
        }
        catch (IOException ioe) {
            // Unlike the other formats, an I/O failure here is shown to the user in an error
            // dialog rather than only logged.
            IStatus status = new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.coverage", IStatus.ERROR, "Error writing to " + outFile.getName(), ioe); //$NON-NLS-1$
            ErrorDialog.openError (getShell(), "Error Writing File", status.getMessage(), status);
        }
    }
    
    /** E-mails a report for with the given extension. */
    final void emailReport(String extension, boolean asAttachment) { 
        IMetaData metaData = null;
        ICoverageData coverageData = null;
        try {

            // create temporary file
            File reportFile = File.createTempFile("CoverageReport", '.' + extension); //$NON-NLS-1$ //$NON-NLS-2$

            // create report generator
            IReportGenerator generator = AbstractReportGenerator.create(extension);

            // get coverage data
            CodeCoverageElement selectedElement = getSelectedElement();
            CodeCoverageReport report = (selectedElement == null) ? currentReport : selectedElement.getCoverageReport();
            try {

                // load data files
                IMergeable[] results = DataFactory.load(report.getReportFile());
                for (int i = 0; i < results.length; i++) {
                  if (results[i] instanceof IMetaData) { metaData = (IMetaData) results[i]; }
                  else if (results[i] instanceof ICoverageData) { coverageData = (ICoverageData) results[i]; } }

                // generate report
                if (metaData != null && coverageData != null) {
                    String reportFileName = reportFile.getAbsolutePath();
                    Properties properties = new Properties();
                    properties.put("report." + extension + ".out.file", reportFileName); //$NON-NLS-1$ //$NON-NLS-2$
                    properties.put("report." + extension + ".out.encoding", getReportEncoding(extension)); //$NON-NLS-1$ //$NON-NLS-2$
                    properties.put("report." + extension + ".depth", getReportDepth(extension)); //$NON-NLS-1$ //$NON-NLS-2$
                    generator.process(metaData, coverageData, new SourcePathCache(report.getSourcePath(), true), IProperties.Factory.wrap(properties, null)); }

                // compose message
                String message;
                if (asAttachment) {
                  // For attachments the body is a one-line note naming the product from the
                  // Products registry; for inline mail the whole generated file becomes the body.
                  message = "The attached file was generated by " + Products.CODE_COVERAGE.getMostEncompassingFullyEnabledPurchasableProduct().getName() + '.'; }
                else { message = FileUtilities.getContents(reportFile); }

                // send e-mail
                MailService.getProvider().openMailDialog(getShell(),
                  "E-mail Code Coverage Report", "Code Coverage Report", message,
                  new MailAttachment[] { new MailAttachment(reportFile, "CoverageReport." + extension, "Report File") });

                // delete temporary file
                reportFile.delete(); }

            catch (IOException exception) { Logger.log("Could not load report file " + reportFile.getAbsolutePath(), exception); } }

        catch (IOException exception) {
            Logger.log("E-mail of code coverage report failed", exception); } }
    
    /** Returns the encoding for the given extension. */
    private String getReportEncoding(String extension) {
        // HTML is written as ISO-8859-1 and XML as UTF-8; any other extension uses the JVM's
        // file.encoding property.
        if (extension.equals("html")) { return "ISO-8859-1"; } //$NON-NLS-1$ //$NON-NLS-2$
        else if (extension.equals("xml")) { return "UTF-8"; }  //$NON-NLS-1$ //$NON-NLS-2$
        else { return System.getProperty("file.encoding"); } } //$NON-NLS-1$
    
    /** Returns the report depth for the given extension. */
    private String getReportDepth(String extension) {
        // HTML and XML reports go down to method level, and the text report uses depth "all".
        if (extension.equals("html")) { return "method"; } //$NON-NLS-1$ //$NON-NLS-2$
        else if (extension.equals("xml")) { return "method"; } //$NON-NLS-1$ //$NON-NLS-2$
        else { return "all"; } } //$NON-NLS-1$
    
    /** Exports an internal report. */
    final void exportReport() {
        // Export copies the current report's raw data file byte for byte to a user-chosen .es
        // file, regardless of the tree or table selection; the try-with-resources block closes
        // both streams.
        File source = currentReport.getReportFile();
        File target = promptForFile(source);
        if (target == null) { return; }
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(target)) { FileUtilities.copyFile(in, out); }
        catch (IOException exception) { Logger.log("Export of code coverage data failed", exception); } }
    
    /** Returns a file chosen by the user for export. */
    private File promptForFile(File originalFile) {

        // prompt for path
        IPath path = FileDialogUtilities.openPathBrowser(getShell(), originalFile.getName(), false, "es", //$NON-NLS-1$
          new String[] { "*.es" }); //$NON-NLS-1$
        // A cancelled dialog returns null, which the caller treats as "do nothing".
        if (path == null) { return null; }

        // make sure the file can be written
        File file = path.toFile();
        if (file.exists()) {
          boolean overwrite = YesNoPrompter.confirm(getShell(), "Overwrite", "Overwrite the existing file " + file.getName() + "?", false);
          // Declining the overwrite prompt also returns null, so an existing file is kept
          // unchanged.
          if (overwrite == false) { return null; } }
        return file; }
    
    /** Imports an external report. */
    final void importReport() {
        IPath path = FileDialogUtilities.openPathBrowser(getShell(), "", true, "es", //$NON-NLS-1$
          new String[] { "*.es" }); //$NON-NLS-1$
        // Cancelling the dialog or picking a file that does not exist ends the import silently.
        if (path == null) { return; }
        File source = path.toFile();
        if (source.exists() == false) { return; }
        // Imported files keep their own name inside the manager's report directory, so the name
        // decides whether an import collides.
        File target = new File(CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(source.getName()).toOSString());
        if (target.exists()) {
          // An existing file of the same name is never replaced; the user is warned and the import
          // stops.
          MessageDialog.openWarning(coverageTree.getShell(), "Import Failed",
            "The file " + source.getAbsolutePath() + " could not be imported because another report with the same name already exists."); 
          return; }
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(target)) { FileUtilities.copyFile(in, out); }
        catch (Exception exception) {
          Logger.log("Cannot import from " + source.getAbsolutePath(), exception);
          return; }
        // The manager learns about the new report only after a successful copy; a copy failure is
        // logged and returns before this call.
        CodeCoverageReportManager.getInstance().addCodeCoverageReport(target.getAbsolutePath()); }

    /** Updates the actions. */
    protected void updateActions() {
        // Most items need a shown report, while "remove all" and the history drop-down only need
        // the manager to hold at least one report.
        boolean hasReport = currentReport != null;
        boolean hasAnyReports = CodeCoverageReportManager.getInstance().hasCodeCoverageReports();
        sortByNameAction.setEnabled(hasReport);
        sortByPercentageAction.setEnabled(hasReport);
        sortByUncoveredLinesAction.setEnabled(hasReport);
        styleAction.setEnabled(hasReport);
        generateReportAction.setEnabled(hasReport);
        removeItemAction.setEnabled(hasReport);
        removeAllAction.setEnabled(hasAnyReports);
        historyAction.setEnabled(hasAnyReports);
        // Menu items are enabled by the presence of a report, not of a selection; goToFile and
        // getSelectedElement handle an empty selection themselves.
        if (hasReport) {
            goToFileTreeItem.setEnabled(true);
            goToFileTreeItem.setImage(CodeProCoverageUIPlugin.getImage("clcl16/search_goto_hover.gif")); } //$NON-NLS-1$
        else {
            goToFileTreeItem.setEnabled(false);
            goToFileTreeItem.setImage(CodeProCoverageUIPlugin.getImage("dlcl16/search_goto_disabled.gif")); } //$NON-NLS-1$
        exportHTMLTreeItem.setEnabled(hasReport);
        exportTextTreeItem.setEnabled(hasReport);
        exportXMLTreeItem.setEnabled(hasReport);
        if (emailItem != null) { emailItem.setEnabled(hasReport); }
        exportReportTreeItem.setEnabled(hasReport);
        goToFileTableItem.setEnabled(hasReport);
        exportHTMLTableItem.setEnabled(hasReport);
        exportTextTableItem.setEnabled(hasReport);
        exportXMLTableItem.setEnabled(hasReport); }

    /** Updates the contents of the tree report area. */
    protected void updateTreeViewer(final boolean preserveState) {
        // Queues the refresh on the UI thread through asyncExec so it can be requested from any
        // thread; safelyUpdateTreeViewer does the same work at once and must be called on the UI
        // thread.
        getShell().getDisplay().asyncExec(new Runnable() { public void run() {
            safelyUpdateTreeViewer(preserveState); } }); }
         
    /** Updates the contents of the tree report area immediately. */
    protected void safelyUpdateTreeViewer(boolean preserveState) {
        // A queued refresh can run after the view has been disposed, so the disposed check guards
        // every access.
        if (!coverageTree.isDisposed()) {
            // Redraw is suspended while the tree is refreshed, expanded and collapsed, and the
            // finally block turns it back on even if something fails.
            coverageTree.setRedraw(false);
            try {
                Object[] expandedElements;
                Object[] selectedElements;
                if (preserveState) {
                    expandedElements = coverageTreeViewer.getExpandedElements();
                    for (int i = 0; i < expandedElements.length; i++) {
                        // Expanded wrappers are unwrapped to their coverage elements, since the
                        // refresh replaces every wrapper and only element identity carries over to
                        // the new ones.
                        expandedElements[i] = ((CoverageItem) expandedElements[i]).getElement(); }
                    ISelection selection = coverageTreeViewer.getSelection();
                    if (selection instanceof StructuredSelection) { selectedElements = ((StructuredSelection) selection).toArray(); }
                    else { selectedElements = null; }
                } 
                else {
                    expandedElements = null;
                    selectedElements = null; }
                // Expanding everything creates every TreeItem and yields every expandable wrapper
                // of the refreshed tree as the pool to map saved state onto; collapsing afterwards
                // leaves the created items in place.
                coverageTreeViewer.refresh();
                coverageTreeViewer.expandAll();
                Object[] allElements = coverageTreeViewer.getExpandedElements();
                // Collapse is skipped while there is no input, since the tree is then empty.
                if (coverageTreeViewer.getInput() != null) { coverageTreeViewer.collapseAll(); }
                
                // make objects that are less than some coverage threshold a special color
                if ((currentReport != null) && preferences.getUseCoverageThreshold()) {
                    updateItems(coverageTreeViewer.getTree().getItems(), 
                        preferences.getMinimumCoverageThreshold(), preferences.getCoverageThresholdColor()); }
                
                if (preserveState) {
                    // Saved expansion and selection are mapped onto the new wrappers by element
                    // identity before being reapplied.
                    coverageTreeViewer.setExpandedElements(findCorresponding(allElements, expandedElements));
                    if (selectedElements != null) {
                        coverageTreeViewer.setSelection(new StructuredSelection(findCorresponding(allElements, selectedElements))); } } 
                else {
                    // Without preserved state the tree opens two levels deep, so each project's
                    // direct children are visible.
                    coverageTreeViewer.expandToLevel(2); } } 
            finally { coverageTree.setRedraw(true); } } }

    /** Sets the color of all tree items to the thresholdColor, if
     ** the item's coverage is less than the given threshold. */
    private void updateItems(TreeItem[] items, int threshold, Color thresholdColor) {
        // Walks the given items and, through updateItem, all of their descendants.
        for (int i = 0; i < items.length; i++) {
            updateItem(items[i], threshold, thresholdColor); } }
    
    /** Sets the color of the given item, and its children to the
     ** thresholdColor, if the item's coverage is less than the
     ** given threshold. */
    private void updateItem(TreeItem item, int threshold, Color thresholdColor) {
        Object data = item.getData();
        if (data instanceof CoverageItem) {
            CodeCoverageElement element = ((CoverageItem) data).getElement();
            if (element == null) { return; }
            int total = element.getTotalInstructionCount();
            int coverage;
            // An element with no instructions counts as fully covered, so it is never coloured.
            if (total == 0) { coverage = 100; } // If no instructions are found, the element should be colored normally.
            else { coverage = element.getCoveredInstructionCount() * 100 / total; } // compute coverage percentage
            // Only strictly lower coverage is coloured; coverage equal to the threshold keeps the
            // normal colour.
            if (coverage < threshold) {
                item.setForeground(thresholdColor); } }
        // update the items children
        updateItems(item.getItems(), threshold, thresholdColor); }

    /** Updates the contents of the table report area. */
    protected void updateTableViewer(final boolean preserveState) {
        // Same asyncExec pattern as updateTreeViewer, for the table.
        getShell().getDisplay().asyncExec(new Runnable() { public void run() {
          safelyUpdateTableViewer(preserveState); } }); }
      
    /** Updates the contents of the table report area immediately. */
    protected void safelyUpdateTableViewer(boolean preserveState) {
       // The table has no expansion state, so only the selection is saved and restored around the
       // refresh.
       if (!coverageTable.isDisposed()) {
          Object[] selectedElements;
          if (preserveState) {
             ISelection selection = coverageTableViewer.getSelection();
             if (selection instanceof StructuredSelection) { selectedElements = ((StructuredSelection) selection).toArray(); }
             else { selectedElements = null; } }
          else { selectedElements = null; }
          coverageTableViewer.refresh();
          if (preserveState && selectedElements != null) {
             // The content provider is asked again for the current report's items under the
             // current style, and the old selection is mapped onto those fresh wrappers by element
             // identity.
             Object[] allElements = ((CodeCoverageTableContentProvider) coverageTableViewer.getContentProvider()).getElements(currentReport);
             coverageTableViewer.setSelection(new StructuredSelection(findCorresponding(allElements, selectedElements))); } } }

    /** Assigns the corresponding report to the view. */
    protected void viewCodeCoverageReport(CodeCoverageReport report) {
        // The report listener uses this variant, so the viewer refreshes are queued rather than
        // run inline.
        viewCodeCoverageReport(report, false); }
    
    /** Assigns the corresponding report to the view. */
    protected void viewCodeCoverageReport(CodeCoverageReport report, boolean safely) {
        // With markers enabled, switching reports also rebuilds editor markers; otherwise only the
        // view's state changes.
        if (CodeProCoverageUIPlugin.useCoverageMarkers()) {
          viewCodeCoverageReport_markers(report, safely); }
        else {
          viewCodeCoverageReport_ruler(report, safely); } }
    
    /** Assigns the corresponding report to the view. */
    protected void viewCodeCoverageReport_ruler(CodeCoverageReport report, boolean safely) {
        // State is replaced first so the refreshes and detail updates below already see the new
        // report.
        setCodeCoverageReport_ruler(report);
        setContentDescription(getTitleFor(report));
        if (safely) {
          safelyUpdateTreeViewer(true);
          safelyUpdateTableViewer(true); }
        else {
          updateTreeViewer(true);
          updateTableViewer(true); }
        updateDetails();
        updateActions(); }

    /** Sets the corresponding report for the view. */
    protected void setCodeCoverageReport_ruler(CodeCoverageReport report) {
        currentReport = report;
        // The series cache and the delta map belong to the previous report and are cleared before
        // any label asks for a delta.
        reportSeries = null;
        deltaMap.clear();
        // Setting the input makes each viewer ask its content provider for fresh items; the
        // manager is then told which report is current.
        coverageTreeViewer.setInput(report);
        coverageTableViewer.setInput(report);
        CodeCoverageReportManager.getInstance().setCurrentReport(currentReport); }

    /** Assigns the corresponding report to the view using markers. */
    protected void viewCodeCoverageReport_markers(final CodeCoverageReport report, final boolean safely) {
        // The wait cursor stays up while markers are rebuilt; if the runnable throws a
        // CoreException, the error is logged and the title, viewers, details and actions are left
        // as they were.
        PlatformUIUtilities.showCursorWhile(PlatformUIUtilities.getWaitCursor(), new Runnable() { public void run() {
          try { new IWorkspaceRunnable() { public void run(IProgressMonitor monitor) throws CoreException {
            setCodeCoverageReport_markers(report, monitor); } }.run(new NullProgressMonitor()); }
          catch (CoreException exception) {
            Logger.log("Failed to update coverage markers", exception);
            return; }
          setContentDescription(getTitleFor(report));
          if (safely) {
            safelyUpdateTreeViewer(true);
            safelyUpdateTableViewer(true); }
          else {
            updateTreeViewer(true);
            updateTableViewer(true); }
          updateDetails();
          updateActions(); } }); }
    
    /** Assigns the corresponding report to the view using markers. */
    protected void setCodeCoverageReport_markers(CodeCoverageReport report, IProgressMonitor monitor) {
        int markerCount;
        if (report == null) { markerCount = 0; }
        else { markerCount = report.getMarkerCount(); }
        // The task is sized as the report's marker count plus 10 units for the deletion step; with
        // 40 markers that is 50 units, and a null report gives just 10.
        monitor.beginTask("Updating coverage markers", markerCount + 10);
        
        // remove existing markers
        try {
            // Markers are removed first through the old report and then by marker type across the
            // whole workspace, including subtypes; a failure here is ignored so the new report is
            // still assigned.
            if (currentReport != null) { currentReport.deleteMarkers(); }
            ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(
                "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker", true, IResource.DEPTH_INFINITE); } //$NON-NLS-1$
        catch (CoreException exception) {}
        monitor.worked(10);
        
        // assign members
        currentReport = report;
        reportSeries = null;
        deltaMap.clear();
        // Marker creation for open editors is queued on the UI thread, so markers appear after
        // this method returns.
        if (report != null) { partListener.initializeMarkers(monitor); }
        monitor.done();
        coverageTreeViewer.setInput(report);
        coverageTableViewer.setInput(report);
        CodeCoverageReportManager.getInstance().setCurrentReport(currentReport); }

    /** Sets the current report style. */
    protected void setReportStyle(int style) {
        // An unchanged style returns early; the restore step sets an impossible value first to get
        // past this check.
        if (reportStyle == style) { return; }
        reportStyle = style;
        switch (style) {
            // All five list styles show the table card; the table content provider reads
            // reportStyle to pick the list level, so reportStyle is assigned before the refresh.
            // Any other value, including the tree style, shows the tree.
            case REPORT_STYLE_PROJECT_LIST: { reportAreaLayout.show(REPORT_TABLE); updateTableViewer(true); break; }
            case REPORT_STYLE_PACKAGE_LIST: { reportAreaLayout.show(REPORT_TABLE); updateTableViewer(true); break; }
            case REPORT_STYLE_COMPILATION_UNIT_LIST: { reportAreaLayout.show(REPORT_TABLE); updateTableViewer(true); break; }
            case REPORT_STYLE_CLASS_LIST: { reportAreaLayout.show(REPORT_TABLE); updateTableViewer(true); break; }
            case REPORT_STYLE_METHOD_LIST: { reportAreaLayout.show(REPORT_TABLE); updateTableViewer(true); break; }
            default: { reportAreaLayout.show(REPORT_TREE); updateTreeViewer(true); break; } }
        updateDetails(); }
    
    /** Sets the current report style. */
    protected void safelySetReportStyle(int style) {
        // Same switch as setReportStyle, but the viewers are refreshed immediately instead of
        // through asyncExec.
        if (reportStyle == style) { return; }
        reportStyle = style;
        switch (style) {
            case REPORT_STYLE_PROJECT_LIST: { reportAreaLayout.show(REPORT_TABLE); safelyUpdateTableViewer(true); break; }
            case REPORT_STYLE_PACKAGE_LIST: { reportAreaLayout.show(REPORT_TABLE); safelyUpdateTableViewer(true); break; }
            case REPORT_STYLE_COMPILATION_UNIT_LIST: { reportAreaLayout.show(REPORT_TABLE); safelyUpdateTableViewer(true); break; }
            case REPORT_STYLE_CLASS_LIST: { reportAreaLayout.show(REPORT_TABLE); safelyUpdateTableViewer(true); break; }
            case REPORT_STYLE_METHOD_LIST: { reportAreaLayout.show(REPORT_TABLE); safelyUpdateTableViewer(true); break; }
            default: { reportAreaLayout.show(REPORT_TREE); safelyUpdateTreeViewer(true); break; } }
        updateDetails(); }
    
    /** Returns the sorter for the tree and table viewers. */
    protected Comparator getSorter() {
        return currentSorter; }
    
    /** Sets the sorter for the tree and table viewers. */
    protected void setSorter(Comparator sorter) {
        // Only the visible viewer is refreshed; the other one picks up the new order when
        // setReportStyle switches to it. Sorting itself happens in the content providers through
        // Arrays.sort with currentSorter.
        currentSorter = sorter;
        if (reportStyle == REPORT_STYLE_TREE) {
            updateTreeViewer(true); }
        else { updateTableViewer(true); } }
    
    /** Sets the sorter for the tree and table viewers. */
    protected void safelySetSorter(Comparator sorter) {
        // Immediate variant used while restoring state, where the tree must be sorted before saved
        // indices are applied to it.
        currentSorter = sorter;
        if (reportStyle == REPORT_STYLE_TREE) {
            safelyUpdateTreeViewer(true); }
        else { safelyUpdateTableViewer(true); } }

    /** Updates the details area for the current selection. */
    protected void updateDetails() {
        int covered;
        int total;
        
        // update details
        CodeCoverageElement selection = getSelectedElement();
        // With nothing selected the folder goes back to the Details tab and is disabled, the hint
        // card is shown and the history graph is cleared.
        if (selection == null) {
            detailFolder.setSelection(0);
            detailFolder.setEnabled(false);
            detailAreaLayout.show(DETAIL_NO_SELECTION);
            historyGraph.setGraphData(EMPTY_GRID_DATA); }
        else {
            detailFolder.setEnabled(true);
            
            // class coverage
            covered = selection.getCoveredClassCount();
            total = selection.getTotalClassCount();
            // A metric row is filled only when its total is positive and its covered count is
            // non-negative; otherwise the row is blanked and greyed out. Example: 2 of 3 classes
            // gives a bar value of 67 (66.67 rounded) and the text "66.7% ".
            if (total > 0 && covered >= 0) {
                int percentage = (int) Math.round(((double) covered) / total * 100);
                classRatio.setText(covered + " / " + total);
                classPercentage.setText(formatPercentage(covered, total));
                classBar.setSelection(percentage);
                classLabel.setEnabled(true);
                classRatio.setEnabled(true);
                classPercentage.setEnabled(true);
                classBar.setEnabled(true);
                // Only the class bar's colours are reapplied here because the disabled branch
                // below resets them to null; the other bars keep the colours set by
                // configureBarGraphs.
                if (preferences.getUseCustomCoverageColors()) {
                  classBar.setForeground(preferences.getCoveredCoverageColor());
                  classBar.setBackground(preferences.getUncoveredCoverageColor()); }
                else {
                  classBar.setForeground(null);
                  classBar.setBackground(null); } }
            else {
                classRatio.setText("");
                classPercentage.setText("");
                classBar.setSelection(0);
                classLabel.setEnabled(false);
                classRatio.setEnabled(false);
                classPercentage.setEnabled(false);
                classBar.setEnabled(false);
                classBar.setForeground(null);
                classBar.setBackground(null); }
            
            // method coverage
            covered = selection.getCoveredMethodCount();
            total = selection.getTotalMethodCount();
            if (total > 0 && covered >= 0) {
                int percentage = (int) Math.round(((double) covered) / total * 100);
                methodRatio.setText(covered + " / " + total);
                methodPercentage.setText(formatPercentage(covered, total));
                methodBar.setSelection(percentage);
                methodLabel.setEnabled(true);
                methodRatio.setEnabled(true);
                methodPercentage.setEnabled(true);
                methodBar.setEnabled(true); }
            else {
                methodRatio.setText("");
                methodPercentage.setText("");
                methodBar.setSelection(0);
                methodLabel.setEnabled(false);
                methodRatio.setEnabled(false);
                methodPercentage.setEnabled(false);
                methodBar.setEnabled(false); }
            
            // line coverage
            covered = selection.getCoveredLineCount();
            total = selection.getTotalLineCount();
            if (total > 0 && covered >= 0) {
                int percentage = (int) Math.round(((double) covered) / total * 100);
                lineRatio.setText(covered + " / " + total);
                linePercentage.setText(formatPercentage(covered, total));
                lineBar.setSelection(percentage);
                lineLabel.setEnabled(true);
                lineRatio.setEnabled(true);
                linePercentage.setEnabled(true);
                lineBar.setEnabled(true); }
            else {
                lineRatio.setText("");
                linePercentage.setText("");
                lineBar.setSelection(0);
                lineLabel.setEnabled(false);
                lineRatio.setEnabled(false);
                linePercentage.setEnabled(false);
                lineBar.setEnabled(false); }
            
            // block coverage
            covered = selection.getCoveredBlockCount();
            total = selection.getTotalBlockCount();
            if (total > 0 && covered >= 0) {
                int percentage = (int) Math.round(((double) covered) / total * 100);
                blockRatio.setText(covered + " / " + total);
                blockPercentage.setText(formatPercentage(covered, total));
                blockBar.setSelection(percentage);
                blockLabel.setEnabled(true);
                blockRatio.setEnabled(true);
                blockPercentage.setEnabled(true);
                blockBar.setEnabled(true); }
            else {
                blockRatio.setText("");
                blockPercentage.setText("");
                blockBar.setSelection(0);
                blockLabel.setEnabled(false);
                blockRatio.setEnabled(false);
                blockPercentage.setEnabled(false);
                blockBar.setEnabled(false); }
            
            // instruction coverage
            covered = selection.getCoveredInstructionCount();
            total = selection.getTotalInstructionCount();
            if (total > 0 && covered >= 0) {
                int percentage = (int) Math.round(((double) covered) / total * 100);
                // The instruction ratio is padded with a space on each side; the other ratios are
                // not.
                instructionRatio.setText(" " + covered + " / " + total + " ");
                instructionPercentage.setText(formatPercentage(covered, total));
                instructionBar.setSelection(percentage);
                instructionLabel.setEnabled(true);
                instructionRatio.setEnabled(true);
                instructionPercentage.setEnabled(true);
                instructionBar.setEnabled(true); }
            else {
                instructionRatio.setText("");
                instructionPercentage.setText("");
                instructionBar.setSelection(0);
                instructionLabel.setEnabled(false);
                instructionRatio.setEnabled(false);
                instructionPercentage.setEnabled(false);
                instructionBar.setEnabled(false); }
            detailAreaLayout.show(DETAIL_SELECTION);
            
            // update history
            CodeCoverageElementSeries elementSeries = ((getReportSeries() == null) ? null : getReportSeries().getSeriesForElement(selection));
            if (elementSeries == null) { historyGraph.setGraphData(EMPTY_GRID_DATA); }
            else { historyGraph.setGraphData(new ElementSeriesLineGraphData(elementSeries)); } } }

    /** Saves the current report style, sort order, selection and expansion state. */
    public void saveState(IMemento memento) {
        super.saveState(memento);
        // All values go into one child memento under MEMENTO_TYPE, which init later retrieves by
        // the same key.
        IMemento child = memento.createChild(MEMENTO_TYPE);
        if (currentReport != null) {child.putString(CURRENT_REPORT_NAME, currentReport.getReportFile().getName()); }
        child.putInteger(REPORT_STYLE, reportStyle);
        // The sorter is identified by comparing identity with the three known comparators; any
        // other comparator saves no sort order, so restore keeps the default.
        if (currentSorter == CodeCoverageElement.SORT_BY_NAME) { child.putString(SORT_ORDER, "sortByName"); } //$NON-NLS-1$
        else if (currentSorter == CodeCoverageElement.SORT_BY_INSTRUCTION_COVERAGE) { child.putString(SORT_ORDER, "sortByInstructionCoverage"); } //$NON-NLS-1$
        else if (currentSorter == CodeCoverageElement.SORT_BY_UNCOVERED_LINES) { child.putString(SORT_ORDER, "sortByUncoveredLines"); } //$NON-NLS-1$
        // In tree style the expanded rows are saved as ascending indices into the visible list,
        // and the selected row's index only if it is visible. Example: [A expanded, A1, A2
        // expanded, B] with A2 selected saves "0,2" and selection index 2.
        if (reportStyle == REPORT_STYLE_TREE) {
            TreeItem[] selectedItems = (coverageTree == null ? new TreeItem[0] : coverageTree.getSelection());
            TreeItem selectedItem;
            if (selectedItems.length > 0) { selectedItem = selectedItems[0]; }
            else { selectedItem = null; }
            TreeItem[] visibleItems = getVisibleItems();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < visibleItems.length; i++) { 
              TreeItem item = visibleItems[i];
              if (item.getExpanded()) { if (buffer.length() > 0) { buffer.append(','); } buffer.append(i); } 
              if (item == selectedItem) { child.putInteger(SELECTION_INDEX, i); } }
            child.putString(EXPANDED_INDICES, buffer.toString()); 
        } else { child.putInteger(SELECTION_INDEX, (coverageTable == null ? -1 : coverageTable.getSelectionIndex())); } } 
    
    /** Stores memento for restoring state. */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // Only the view's own child memento is kept; it stays null on a first open or when the
        // child is absent, and the restore step checks for that.
        if (memento != null) { this.memento = memento.getChild(MEMENTO_TYPE); } }

    /**  Returns the title for the coverage report. */
    final String getTitleFor(CodeCoverageReport report) {
        // A null report gives a single space, the same placeholder set when the content is first
        // created.
        if (report == null) { return " "; }
        return report.getName(); }

    /** Format the title as a percentage of the total coverage. */
    private String formatPercentage(int coveredCount, int totalCount) {
      StringBuffer buffer = new StringBuffer();
      formatPercentage(buffer, coveredCount, totalCount);
        return buffer.toString(); }

    /** Format the title as a percentage of the total coverage, appended to the buffer. */
    private void formatPercentage(StringBuffer buffer, int coveredCount, int totalCount) {
      // The ratio times 1000, rounded, gives tenths of a percent, and a decimal point is inserted
      // before the last digit: 2/3 gives 667 and "66.7% ", 1/200 gives 5 and "0.5% ", 3/3 gives
      // 1000 and "100.0% ". A 0/0 ratio is NaN, which Math.round turns into 0, giving "0.0% ". The
      // result always ends in a space.
      double percentage = ((double) coveredCount) / totalCount;
      long roundedPercentage = Math.round(percentage * 1000);
      String stringPercentage = Long.toString(roundedPercentage);
      int length = stringPercentage.length();
      // A single digit cannot be split around the decimal point, so it is printed after "0.".
      if (length <= 1) { buffer.append("0.").append(stringPercentage).append("% "); return; }
      buffer.append(stringPercentage.substring(0, length - 1));
      buffer.append('.');
      buffer.append(stringPercentage.charAt(length - 1));
      buffer.append("% "); }
    
    /** Format the title as a delta of the total coverage, appended to the buffer. */
    private void formatDelta(StringBuffer buffer, double delta) {
      // The delta is scaled to tenths of a percent. 0.023 becomes 23 and prints as ", +2.3%";
      // -0.023 becomes -23 and prints as ", -2.3%". A result of 0 appends nothing at all.
      long roundedDelta = Math.round(delta * 1000);
      if (roundedDelta == 0) { return; }
      String stringDelta = Long.toString(Math.abs(roundedDelta));
      // A single digit is padded with a leading zero so the split below still works: -0.004
      // becomes -4, then "04", and prints as ", -0.4%".
      if (stringDelta.length() == 1) { stringDelta = "0" + stringDelta; }
      int length = stringDelta.length();
      buffer.append(", ");
      buffer.append(roundedDelta > 0 ? '+' : '-');
      buffer.append(stringDelta.substring(0, length - 1));
      buffer.append('.');
      buffer.append(stringDelta.charAt(length - 1));
      buffer.append('%'); }
    
    /** Finds elements from allElements that correspond in name to the original elements. */
    private Object[] findCorresponding(Object[] allElements, Object[] elements) {
        // The result has the same length and order as the input, and every entry is either a
        // matching new wrapper or a fallback from the single-element lookup.
        int expandedCount = elements.length;
        Object[] correspondingElements = new Object[expandedCount];
        for (int i = 0; i < expandedCount; i++) {
            correspondingElements[i] = findCorresponding(allElements, elements[i]); }
        return correspondingElements; }
    
    /** Finds the element in allElements that corresponds in name to the original element. */
    private Object findCorresponding(Object[] allElements, Object element) {

        // remove wrapper
        if (element instanceof CoverageItem) { element = ((CoverageItem) element).getElement(); }

        int count = allElements.length;
        for (int i = 0; i < count; i++) {
            // Matching is by identity of the wrapped element; each entry in allElements must be a
            // CoverageItem. With no match, the unwrapped element itself is returned.
            if (((CoverageItem) allElements[i]).getElement() == element) {
                return allElements[i]; } }
        return element; }
    
    /** This class adds markers for editors when they are opened. */
    public class CodeCoveragePartListener implements IPartListener2 {

        /** The editor-file map. */
        final Map editorFileMap = new HashMap();

        /** The default monitor. */
        IProgressMonitor defaultMonitor = new NullProgressMonitor();
        
        /** Initializes markers after the current report is set. */
        public void initializeMarkers(IProgressMonitor monitor) {

            // go through each page
            IWorkbenchPage[] pages = getViewSite().getWorkbenchWindow().getPages();
            for (int iPage = 0; iPage < pages.length; iPage++) {

                // go through each editor
                IEditorReference[] refs = pages[iPage].getEditorReferences();
                for (int iRef = 0; iRef < refs.length; iRef++) {

                    // add markers for the editor
                    IEditorPart editor = refs[iRef].getEditor(false);
                    if (editor == null) { continue; }
                    addMarkers(editor, monitor); } } }

        /** Handles part activation. */
        public void partActivated(IWorkbenchPartReference partRef) {}
        
        /** Handles part brought to top. */
        public void partBroughtToTop(IWorkbenchPartReference partRef) {}
        
        /** Handles part closed. */
        public void partClosed(IWorkbenchPartReference partRef) {
            try {
                IWorkbenchPart part = partRef.getPart(false);
                if (part instanceof IEditorPart) {
                    IEditorPart editor = (IEditorPart) part;

                    // find java element corresponding to the editor
                    IResource resource;
                    // The mapping is removed so the map does not keep a closed editor; markers are
                    // removed only if the resource maps to a compilation unit.
                    synchronized (editorFileMap) { resource = (IResource) editorFileMap.remove(editor); }
                    if (resource != null) {
                        IJavaElement element = JavaCore.create(resource);

                        // remove markers for the compilation unit
                        if (element instanceof ICompilationUnit) {
                            removeMarkers((ICompilationUnit) element); } } } }
            catch (Exception exception) {
                Logger.log("Failed to create markers on open", exception); } }
        
        /** Handles part deactivation. */
        public void partDeactivated(IWorkbenchPartReference partRef) {}
        
        /** Handles part opened. */
        public void partOpened(IWorkbenchPartReference partRef) {
            try {
                IWorkbenchPart part = partRef.getPart(false);
                if (part instanceof IEditorPart) {
                    addMarkers((IEditorPart) part, defaultMonitor); } }
            catch (Exception exception) {
                Logger.log("Failed to create markers on open", exception); } }
        
        /** Handles part hidden. */
        public void partHidden(IWorkbenchPartReference partRef) {}
        
        /** Handles part visible. */
        public void partVisible(IWorkbenchPartReference partRef) {}

        /** Updates markers when a part input changes. */
        public void partInputChanged(IWorkbenchPartReference partRef) {
            try {
                IWorkbenchPart part = partRef.getPart(false);
                if (part instanceof IEditorPart) {
                    IEditorPart editor = (IEditorPart) part;

                    // find java element corresponding to the editor
                    IResource resource;
                    // The old input's markers are removed first using the remembered resource,
                    // then markers are added for the editor's new input.
                    synchronized (editorFileMap) { resource = (IResource) editorFileMap.remove(editor); }
                    if (resource != null) {
                        IJavaElement element = JavaCore.create(resource);

                        // remove markers for the compilation unit
                        if (element instanceof ICompilationUnit) {
                            removeMarkers((ICompilationUnit) element); } }

                    // add new markers
                    addMarkers(editor, defaultMonitor); } } 
            catch (Exception exception) {
                Logger.log("Failed to create markers on open", exception); } }

        /** Adds markers to the given editor. */
        private void addMarkers(IEditorPart editor, IProgressMonitor monitor) {
          // The lookup is deferred to the UI thread; editors whose input is not a compilation unit
          // are skipped, and the second addMarkers queues one more runnable.
          getViewSite().getShell().getDisplay().asyncExec(new Runnable() { public void run() {

            // use java element adapter
            IJavaElement javaElement = JavaUI.getEditorInputJavaElement(editor.getEditorInput());
            if (!(javaElement instanceof ICompilationUnit)) { return; }
            IResource resource = javaElement.getResource();

            // remember the file being opened
            synchronized (editorFileMap) { editorFileMap.put(editor, resource); }

            // create markers for the compilation unit
            addMarkers((ICompilationUnit) javaElement, monitor); } }); }
        
        /** Adds markers to the given compilation unit. */
        private void addMarkers(ICompilationUnit compilationUnit, IProgressMonitor monitor) {
            getViewSite().getShell().getDisplay().asyncExec(new Runnable() { public void run() {
    
              // only do something if needed
              if (currentReport == null) { return; }
      
              // find the corresponding markable object
              IMarkable markable = currentReport.getMarkable(compilationUnit);
              // Compilation units the report does not cover have no markable object and are
              // skipped.
              if (markable == null) { return; }
      
              // create markers for the compilation unit
              try { markable.createMarkers(); }
              catch (Throwable exception) { Logger.log("Marker creation failed", exception); } } }); }

        /** Removes markers from the given compilation unit. */
        private void removeMarkers(ICompilationUnit compilationUnit) {
          getViewSite().getShell().getDisplay().asyncExec(new Runnable() { public void run() {
                     
              // only do something if needed
              if (currentReport == null) { return; }
      
              // find the corresponding markable object
              IMarkable markable = currentReport.getMarkable(compilationUnit);
              // Mirrors marker creation: units unknown to the current report are skipped and
              // failures are only logged.
              if (markable == null) { return; }
      
              // remove markers from the compilation unit
              try { markable.deleteMarkers(); }
              catch (Throwable exception) { Logger.log("Marker removal failed", exception); } } }); } }
    
    /** This class is the label provider for the Coverage View. */
    public static class CodeCoverageLabelProvider extends JavaElementLabelProvider {
        
        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
        
        /** Creates a new CodeCoverageLabelProvider for the specified code coverage view. */
        public CodeCoverageLabelProvider(CodeCoverageView view) {
            // The view reference gives access to its preferences and formatting helpers when
            // building label suffixes.
            codeCoverageView = view; }
        
        /** Returns the label image for the given element. */
        public Image getImage(Object element) {
            // Coverage items show the image of their Java element; a message item has no element
            // and so no image.
            if (element instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) element).getElement();
                if (coverage == null) { return null; }
                return super.getImage(coverage.getJavaElement()); }
            return super.getImage(element); }
      
        /** Returns the label for the given element. */
        public String getText(Object element) {
            String text = getMainText(element);
            String suffix = getSuffixText(element);
            // Plain text joins the name and the suffix with a space, e.g. "Foo (66.7% , +2.3%, 4)"
            // when both the delta and the uncovered-line preferences are on.
            if (suffix != null) { text = text + " " + suffix; }
            return text; }
      
        /** Returns the styled text for the given element. */
        public StyledString getStyledText(Object element) {
            String text = getMainText(element);
            String suffix = getSuffixText(element);
            StyledString styledString = new StyledString(text);
            if (suffix != null) {
              styledString.append(' ');
              // The suffix is drawn in the qualifier style, so the coverage figures look secondary
              // to the element name.
              styledString.append(suffix, StyledString.QUALIFIER_STYLER); }
            return styledString; }

        /** Returns the main text for the given element. */
        protected String getMainText(Object element) {
            if (element instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) element).getElement();
                // Message items display their message, such as the text for a report that could
                // not be loaded.
                if (coverage == null) { return ((CoverageItem) element).getMessage(); }
                int coveredInstructionCount = coverage.getCoveredInstructionCount();
                int totalInstructionCount = coverage.getTotalInstructionCount();
                if (totalInstructionCount < 0 || coveredInstructionCount < 0) { 
                  return coverage.getName(); } 
                else {
                  return coverage.getName(); } }
            return super.getText(element); }

        /** Returns the part that comes after the text for the given element. */
        protected String getSuffixText(Object element) {
            if (element instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) element).getElement();
                if (coverage == null) { return null; }
                int coveredInstructionCount = coverage.getCoveredInstructionCount();
                int totalInstructionCount = coverage.getTotalInstructionCount();
                // Negative counts produce no suffix, so such elements show only their name.
                if (totalInstructionCount < 0 || coveredInstructionCount < 0) { return null; }
                else {
                    // The suffix is built as "(" + percentage + optional delta + optional
                    // uncovered-line count + ")"; the percentage always ends in a space, and a
                    // zero delta adds nothing.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append('(');
                    codeCoverageView.formatPercentage(buffer, coveredInstructionCount, totalInstructionCount);
                    if (codeCoverageView.preferences.getShowDeltaInLabel()) {
                      codeCoverageView.formatDelta(buffer, ((CoverageItem) element).getDelta()); }
                    if (codeCoverageView.preferences.getShowUncoveredLinesInLabel()) {
                      buffer.append(", ");
                      buffer.append(((CoverageItem) element).getUncoveredLines()); }
                    buffer.append(')');
                    return buffer.toString(); } }
            return null; } }
    
    /** This class provides the tree content for the coverage view. */
    public class CodeCoverageTreeContentProvider implements ITreeContentProvider {

        /** Returns the root elements for the given input. */
        public Object[] getElements(Object inputElement) {
            // An invalid report yields a single message item, so the tree shows the load failure
            // text instead of being empty.
            if (inputElement instanceof CodeCoverageReport) {
                CodeCoverageReport report = (CodeCoverageReport) inputElement;
                if (report.isInvalid()) {
                    String message = "Report could not be loaded. See .log file for details.";
                    return new Object[] { new CoverageItem(message) }; }
                CodeCoverageElement[] projects = report.getProjectCoverages();
                // Project coverages are sorted in place with the view's current comparator and
                // wrapped in fresh CoverageItems on every call.
                Arrays.sort(projects, currentSorter);
                int projectCount = projects.length;
                CoverageItem[] elements = new CoverageItem[projectCount];
                for (int i = 0; i < projectCount; i++) { elements[i] = new CoverageItem(projects[i]); }
                return elements; }
            return new Object[0]; }
        
        /** Returns the child elements for the given parent. */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) parentElement).getElement();
                // Message items have no element and therefore no children.
                if (coverage == null) { return new Object[0]; }
                CodeCoverageElement[] children = coverage.getChildren();
                // Children are sorted with the same comparator as the roots, so the whole tree
                // follows the chosen order.
                Arrays.sort(children, currentSorter);
                int childCount = children.length;
                CoverageItem[] items = new CoverageItem[childCount];
                for (int i = 0; i < childCount; i++) { items[i] = new CoverageItem(children[i]); }
                return items; }
            return new Object[0]; }
        
        /** Returns the parent element for the given element. */
        public Object getParent(Object element) {
            if (element instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) element).getElement();
                if (coverage == null) { return null; }
                // Returns the parent coverage element, not a wrapper; a message item has no
                // parent.
                return coverage.getParent(); }
            return null; }
        
        /** Returns whether or not the given element has children elements. */
        public boolean hasChildren(Object element) {
            if (element instanceof CoverageItem) {
                CodeCoverageElement coverage = ((CoverageItem) element).getElement();
                if (coverage == null) { return false; }
                return coverage.hasChildren(); }
            return false; }
        
        /** Disposes of the provider resources. */
        public void dispose() {}
        
        /** Signals that the input has changed. */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {} }
    
    /** This class provides the content for the flat-list coverage view. */
    public class CodeCoverageTableContentProvider implements IStructuredContentProvider {
        
        /** Returns the elements for the given input, according to the report style. */
        public Object[] getElements(Object inputElement) {
            // The list level comes from the view's reportStyle at call time, so a style change
            // followed by a refresh switches from projects to packages, compilation units, classes
            // or methods.
            if (inputElement instanceof CodeCoverageReport) {
                CodeCoverageReport report = (CodeCoverageReport) inputElement;
                // As in the tree, an unloadable report becomes a single message row.
                if (report.isInvalid()) {
                    String message = "Report could not be loaded. See .log file for details.";
                    return new Object[] { new CoverageItem(message) }; }
                Object[] projectCoverages;
                switch (reportStyle) {
                    case REPORT_STYLE_PROJECT_LIST: {
                        projectCoverages = report.getProjectCoverages();
                        break; }
                    case REPORT_STYLE_PACKAGE_LIST: {
                        projectCoverages = report.getPackageCoverages();
                        break; }
                    case REPORT_STYLE_COMPILATION_UNIT_LIST: {
                        projectCoverages = report.getCompilationUnitCoverages();
                        break; }
                    case REPORT_STYLE_CLASS_LIST: {
                        projectCoverages = report.getClassCoverages();
                        break; }
                    case REPORT_STYLE_METHOD_LIST: {
                        projectCoverages = report.getMethodCoverages();
                        break; }
                    // The tree style, or any unknown style, gives an empty table; the table is
                    // hidden in that case anyway.
                    default: {
                        return new Object[0]; } }
                // All list levels are sorted with the view's current comparator before wrapping.
                Arrays.sort(projectCoverages, currentSorter);
                int elementCount = projectCoverages.length;
                CoverageItem[] items = new CoverageItem[elementCount];
                for (int i = 0; i < elementCount; i++) {
                    items[i] = new CoverageItem((CodeCoverageElement) projectCoverages[i]); }
                return items; }
            return new Object[0]; }
        
        /** Disposes of the provider resources. */
        public void dispose() {}
        
        /** Signals that the input has changed. */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {} }
    
    /** This is the model item for the code coverage view.
      * It wraps a CodeCoverageElement for use in the view. */
    public class CoverageItem implements IActionFilter {
        
        /** The coverage element. */
        private CodeCoverageElement element;
        
        /** The message. */
        private String message;
        
        /** Creates a new CoverageItem for the given element. */
        public CoverageItem(CodeCoverageElement element) {
            this.element = element; }
        
        /** Creates a new CoverageItem for the given message. */
        public CoverageItem(String message) {
            this.message = message; }
        
        /** Returns the coverage element. */
        public CodeCoverageElement getElement() {
            return element; }
        
        /** Returns the message. */
        public String getMessage() { return message; }
        
        /** Returns the delta coverage. */
        public double getDelta() {
            // Message items have no element and report zero delta.
            if (element == null) { return 0; }
            // Deltas are cached per element in the view's delta map, which is cleared whenever the
            // shown report changes.
            Double deltaHolder = (Double) deltaMap.get(element);
            if (deltaHolder == null) {
                CodeCoverageReportSeries reportSeries = 
                    CodeCoverageReportManager.getInstance().getCodeCoverageReportSeries(currentReport);
                CodeCoverageReport[] allReports = 
                    reportSeries.getCodeCoverageReports(CodeCoverageReport.SORT_BY_TIME);
                // The comparison report is the one after the current report in the series' time
                // ordering; when the current report is last, the fallback is the last report
                // itself, and that yields zero.
                CodeCoverageReport deltaReport = allReports[allReports.length - 1];
                int currentReportIndex = ArrayUtilities.indexOf(allReports, currentReport);
                if ((currentReportIndex + 1) < allReports.length) {
                    deltaReport = allReports[currentReportIndex + 1]; }
                CodeCoverageElementSeries elementSeries = reportSeries.getSeriesForElement(element);
                double delta;
                if (elementSeries == null) { delta = 0; }
                else {
                    CodeCoverageElement deltaCoverage = elementSeries.getElementFromReport(deltaReport);
                    // No counterpart in the comparison report, or the same element, gives zero
                    // delta.
                    if ((deltaCoverage == null) || (deltaCoverage == element)) { delta = 0; }
                    else {
                        int currentCoveredCount = element.getCoveredInstructionCount();
                        int currentTotalCount = element.getTotalInstructionCount();
                        int previousCoveredCount = deltaCoverage.getCoveredInstructionCount();
                        int previousTotalCount = deltaCoverage.getTotalInstructionCount();
                        double currentPercentage = (double) currentCoveredCount / currentTotalCount;
                        double previousPercentage = (double) previousCoveredCount / previousTotalCount;
                        // The delta is the difference of instruction coverage ratios, e.g. 60/100
                        // now and 57/100 before gives 0.60 - 0.57 = 0.03, shown as ", +3.0%".
                        delta = currentPercentage - previousPercentage; } }
                deltaHolder = new Double(delta);
                deltaMap.put(element, deltaHolder); }
            return deltaHolder.doubleValue(); }
        
        /** Returns the uncovered line count. */
        public int getUncoveredLines() {
            if (element == null) { return 0; }
            // Uncovered lines are total minus covered, and zero for message items.
            return element.getTotalLineCount() - element.getCoveredLineCount(); }
        
        /** Tests whether the delta is positive ("positiveDelta") or negative
          * ("negativeDelta") against the given "true"/"false" value. */
        public boolean testAttribute(Object target, String name, String value) {
            // Used by the workbench when filtering object contributions on view items:
            // "positiveDelta" with value "true" matches when the delta is above zero, and with
            // "false" when it is zero or below. Any other value string behaves like "false";
            // unknown attribute names never match.
            if (name.equals("positiveDelta")) { //$NON-NLS-1$
                boolean hasPositiveDelta = (getDelta() > 0);
                if (hasPositiveDelta == value.equals("true")) { return true; } //$NON-NLS-1$
                return false; }
            else if (name.equals("negativeDelta")) { //$NON-NLS-1$
                boolean hasNegativeDelta = (getDelta() < 0);
                if (hasNegativeDelta == value.equals("true")) { return true; } //$NON-NLS-1$
                return false; }
            return false; }
        
        /** Returns the String representation for this item. */
        public String toString() {
            return (element != null) ? element.toString() : message; }
        
        /** Returns whether or not the given object equals this object. */
        public boolean equals(Object obj) {
            if (obj instanceof CoverageItem == false) { return false; }
            CoverageItem other = (CoverageItem) obj;
            // Equality is identity of the wrapped element, which lets the viewers' hash lookup
            // treat fresh wrappers as the same row; two message items both have a null element and
            // so compare equal.
            if (element == other.element) { return true; }
            return false; }
        
        /** Returns the hash code for this object. */
        public int hashCode() {
            // Consistent with equals: the element's hash, or 0 for message items.
            return (element != null) ? element.hashCode() : 0; } }
      
    /** This class listens for coverage report selection changes. */
    public static class CoverageReportListener extends CoverageReportManagerAdapter {

        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
        
        /** Creates a new CoverageReportListener for the specified
            * code coverage view. */
        public CoverageReportListener(CodeCoverageView view) {
          codeCoverageView = view; }
        
        /** Handles coverage selection changing. */
        public void coverageSelectionChanged(final CoverageReportManagerEvent event) {
          // ensure this runs in UI thread
          codeCoverageView.getShell().getDisplay().asyncExec(new Runnable() { public void run() {
            // The event carries the newly selected report (its source is the manager). An invalid
            // report is passed on as null, so the view shows no report rather than a failed one.
            CodeCoverageReport report = event.getReport();
            // Routes through the queuing variant of viewCodeCoverageReport, so the viewer
            // refreshes are posted again with asyncExec.
            codeCoverageView.viewCodeCoverageReport(report == null || report.isInvalid() ? null : report); } }); } }

    /** This action resets all the other actions related to sorting. */
    public static class SortByAction extends Action {
      
        /** The sorter to make current when the action is run. */
        protected Comparator sorter;

        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
        
        /** Creates a new sort action with the given name and sorter. */
        public SortByAction(CodeCoverageView view, String actionName, Comparator sorter) {
            super(actionName);
            codeCoverageView = view;
            setId(actionName);
            // The action name serves as both the action id and its initial text; the constructor's
            // caller then sets the visible text.
            this.sorter = sorter; }
        
        /** Changes the sort order. */
        public void run() {
            for (int i = 0; i < codeCoverageView.sortActions.length; i++) {
                if (codeCoverageView.sortActions[i] == this) { continue; }
                // All other sort actions are unchecked and this one checked, so the toolbar acts
                // like a radio group even when the sorter is already current.
                codeCoverageView.sortActions[i].setChecked(false); }
            setChecked(true);
            // Comparators are compared by identity, so choosing the current order again skips the
            // refresh.
            if (codeCoverageView.getSorter() != sorter) {
              codeCoverageView.setSorter(sorter); } } }
    
    /** This is the drop-down action corresponding to the viewing style. */
    public static class StyleDropDownAction extends Action implements IMenuCreator {

        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
      
        /** Creates a new action to drop down style actions. */
        public StyleDropDownAction(CodeCoverageView view) {
            codeCoverageView = view;
            setText("Styles");
            setToolTipText("Ways to view the report");
            CodeProCoverageUIPlugin.setActionImageDescriptors(this, "style"); //$NON-NLS-1$
            // Registering itself as menu creator gives the toolbar button a drop-down arrow;
            // clicking the button itself runs the action.
            setMenuCreator(this); }
        
        /** Changes the style to the tree style. */
        public void run() {
            // The button's main part always switches to the hierarchy style; other styles come
            // from the drop-down menu.
            codeCoverageView.setReportStyle(REPORT_STYLE_TREE); }
        
        /** Disposes of any resources created by the drop down action. */
        public void dispose() {}
        
        /** Returns the menu to display (in this case, none). */
        public Menu getMenu(Menu parent) { return null; }
        
        /** Returns the menu to display. */
        public Menu getMenu(Control parent) {
            // A new menu with six style entries is built each time the arrow is pressed, tree
            // first and then the five list levels.
            Menu menu = new Menu(parent);
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_TREE, "tree", "Hierarchy"));
            addSeparator(menu);
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_PROJECT_LIST, "projectList", "Projects"));
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_PACKAGE_LIST, "packageList", "Packages"));
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_COMPILATION_UNIT_LIST, "compilationUnitList", "Compilation Units"));
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_CLASS_LIST, "classList", "Classes"));
            addActionToMenu(menu, new StyleAction(codeCoverageView, REPORT_STYLE_METHOD_LIST, "methodList", "Methods"));
            return menu; }
        
        /** Adds the given action to the given menu. */
        protected void addActionToMenu(Menu menu, Action action) {
            ActionContributionItem item = new ActionContributionItem(action);
            // An index of -1 appends the item at the end of the menu.
            item.fill(menu, -1); }
        
        /** Adds a separator to the given menu. */
        protected void addSeparator(Menu menu) {
            new MenuItem(menu, SWT.SEPARATOR); } }
    
    /** This acton changes the style of the view. */
    public static class StyleAction extends Action {
      
        /** The style to assign when the action is run. */
        private int style;
        
        /** The style name. */
        private String styleName;

        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
        
        /**
         * The display name is used as text, description and tooltip.
         */
        public StyleAction(CodeCoverageView view, int style, String styleName, String name) {
            codeCoverageView = view;
            this.style = style;
            this.styleName = styleName;
            setText(name);
            setDescription(name);
            setToolTipText(name); }
        
        /** Changes the style. */
        public void run() {
            // Delegates to setReportStyle, which ignores a style that is already current.
            codeCoverageView.setReportStyle(style); } }
    
    /** This is the drop-down action corresponding to the coverage history. */
    public static class HistoryDropDownAction extends Action implements IMenuCreator {
      
        /** The maximum number of history results to display on the drop-down menu. */
        public static final int RESULTS_IN_DROP_DOWN = 10;
      
        /** The minimum number of history results to display on the drop-down menu. */
        public static final int MIN_RESULTS_IN_DROP_DOWN = 5;

        /** The code coverage view. */
        final CodeCoverageView codeCoverageView;
        
        /** Creates a new action to drop down past history actions. */
        public HistoryDropDownAction(CodeCoverageView view) {
            codeCoverageView = view;
            setText("History");
            setToolTipText("Previous Code Coverage Reports");
            CodeProCoverageUIPlugin.setActionImageDescriptors(this, "history"); //$NON-NLS-1$
            // Registering itself as menu creator gives the History button a drop-down of past
            // reports next to the dialog it opens.
            setMenuCreator(this); }
        
        /** Displays the report history dialog. */
        public void run() {
            // The main button opens the full report history dialog; the arrow shows the shorter
            // menu built by the report utilities.
            CodeCoverageReportUtilities.showReportHistoryDialog(codeCoverageView.getShell()); }
        
        /** Disposes of any resources created by the drop down action. */
        public void dispose() {}
        
        /** Returns the menu to display (in this case, none). */
        public Menu getMenu(Menu parent) { return null; }
        
        /** Returns the menu to display. */
        public Menu getMenu(Control parent) { return CodeCoverageReportUtilities.createCoverageReportMenu(parent); } }

    /**
     * Created with the view whether or not markers are used, because setCodeCoverageReport_markers
     * calls it directly.
     */
    private CodeCoveragePartListener partListener = new CodeCoveragePartListener();

    /**
     * Package-private so the nested classes and queued runnables can read it; null while no report
     * is shown.
     */
    CodeCoverageReport currentReport;

    /**
     * Cache for getReportSeries, reset to null whenever the shown report changes.
     */
    CodeCoverageReportSeries reportSeries;

    private UIPreferenceListener preferenceListener;

    private CoverageReportListener reportListener;

    /**
     * Cache of per-element deltas filled by CoverageItem.getDelta and cleared when a new report is
     * shown.
     */
    private HashMap deltaMap = new HashMap(); // (CodeCoverageElement => Double)

    /**
     * Compared by identity in saveState and SortByAction, so it must be one of the three shared
     * comparators for the sort order to be saved.
     */
    private Comparator currentSorter = CodeCoverageElement.SORT_BY_NAME;

    /**
     * Child memento captured in init and read once by the deferred restore in
     * createPartContentImpl.
     */
    private IMemento memento;

    private Composite reportArea;

    private CardLayout reportAreaLayout;

    /**
     * One of the REPORT_STYLE constants; it is set to an impossible value only briefly during
     * restore.
     */
    private int reportStyle = REPORT_STYLE_TREE;

    Tree coverageTree;

    private TreeViewer coverageTreeViewer;

    private Table coverageTable;

    private TableViewer coverageTableViewer;

    private CTabFolder detailFolder;

    private Composite detailArea;

    private CardLayout detailAreaLayout;

    private Label classLabel;

    private Label classRatio;

    private Label classPercentage;

    private PercentageBar classBar;

    private Label methodLabel;

    private Label methodRatio;

    private Label methodPercentage;

    private PercentageBar methodBar;

    private Label lineLabel;

    private Label lineRatio;

    private Label linePercentage;

    private PercentageBar lineBar;

    private Label blockLabel;

    private Label blockRatio;

    private Label blockPercentage;

    private PercentageBar blockBar;

    private Label instructionLabel;

    private Label instructionRatio;

    private Label instructionPercentage;

    private PercentageBar instructionBar;

    private LineGraph historyGraph;

    private SortByAction sortByNameAction;

    private SortByAction sortByPercentageAction;

    private SortByAction sortByUncoveredLinesAction;

    /**
     * Filled in createActionBar and read by SortByAction.run.
     */
    private SortByAction[] sortActions;

    private StyleDropDownAction styleAction;

    private Action importCoverageReportAction;

    private Action generateReportAction;

    private Action removeItemAction;

    private Action removeAllAction;

    private Action historyAction;

    protected MenuItem goToFileTreeItem;

    protected MenuItem exportHTMLTreeItem;

    protected MenuItem exportTextTreeItem;

    protected MenuItem exportXMLTreeItem;

    private MenuItem emailItem;

    protected MenuItem exportReportTreeItem;

    protected MenuItem importReportTreeItem;

    protected MenuItem goToFileTableItem;

    protected MenuItem exportHTMLTableItem;

    protected MenuItem exportTextTableItem;

    protected MenuItem exportXMLTableItem;

    /**
     * These values are saved in the memento, so changing them changes what a saved view restores
     * to.
     */
    private static final int REPORT_STYLE_TREE = 0;

    private static final int REPORT_STYLE_PROJECT_LIST = 1;

    private static final int REPORT_STYLE_PACKAGE_LIST = 2;

    private static final int REPORT_STYLE_COMPILATION_UNIT_LIST = 3;

    private static final int REPORT_STYLE_CLASS_LIST = 4;

    private static final int REPORT_STYLE_METHOD_LIST = 5;

    public static final String VIEW_ID = "com.lanrivia.assist.eclipse.coverage.codeCoverageView"; //$NON-NLS-1$

    /**
     * Card names shared between the children's layout data and the show calls.
     */
    private static final String REPORT_TREE = "reportTree"; //$NON-NLS-1$

    private static final String REPORT_TABLE = "reportTable"; //$NON-NLS-1$

    private static final String DETAIL_NO_SELECTION = "noSelection"; //$NON-NLS-1$

    private static final String DETAIL_SELECTION = "selection"; //$NON-NLS-1$

    /**
     * Shared empty data, a series with no elements, used whenever the history graph has nothing to
     * show.
     */
    private static final ElementSeriesLineGraphData EMPTY_GRID_DATA = new ElementSeriesLineGraphData(new CodeCoverageElementSeries(new CodeCoverageElement[0]));

    /**
     * Key of the child memento; the constants below are the keys of its entries.
     */
    private static final String MEMENTO_TYPE = "com.lanrivia.codeCoverageView"; //$NON-NLS-1$

    private static final String CURRENT_REPORT_NAME = "reportName"; //$NON-NLS-1$

    private static final String REPORT_STYLE = "reportStyle"; //$NON-NLS-1$

    private static final String SORT_ORDER = "sortOrder"; //$NON-NLS-1$

    private static final String SELECTION_INDEX = "selectionIndex"; //$NON-NLS-1$

    private static final String EXPANDED_INDICES = "expandedIndices"; //$NON-NLS-1$
}
