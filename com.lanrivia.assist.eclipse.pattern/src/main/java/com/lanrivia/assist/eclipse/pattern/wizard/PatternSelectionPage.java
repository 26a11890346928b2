/*
 * Shows the visible patterns in a sortable three-column table, with a description pane below it,
 * as the first page of the pattern wizard. Each selection change refreshes the description,
 * revalidates the page and stores the pattern's unique id in the plugin preference store, so the
 * next opening of the page preselects it. The column sort priority is also stored there, as
 * comma-separated column indexes, and is read back when the sorter is built. getNextPage either
 * enters the first page of a single strategy's wizard or hands over to the strategy selection
 * page. The table fields are only assigned in createControl, so selection queries and
 * isPageComplete need it to have run first.
 */
package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.CodeProPattern;
import com.lanrivia.assist.eclipse.pattern.core.Pattern;
import com.lanrivia.assist.eclipse.pattern.core.PatternManager;
import com.lanrivia.assist.eclipse.pattern.core.Strategy;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.common.ui.util.StyledTextHolder;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class PatternSelectionPage extends PatternPage
{
  protected PatternSelectionWizard wizard;
  protected Table patternTable;
  protected TableViewer patternTableViewer;
  /**
   * Holds the column sort priority; its header listeners and the preference store share the same
   * order.
   */
  protected PatternViewerSorter patternTableSorter;
  protected TextViewer descriptionField;

  /**
   * These indexes are used by the columns, the label provider and the sorter, and must match the
   * order in which createControl adds the columns.
   */
  protected static final int NAME_COLUMN_INDEX     = 0;
  protected static final int CATEGORY_COLUMN_INDEX = 1;
  protected static final int SOURCE_COLUMN_INDEX   = 2;

  protected static final String DEFAULT_DESCRIPTION = "Select a pattern to see its description.";

  protected static final String PREFERENCE_PREFIX         = "com.lanrivia.assist.eclipse.pattern.wizard.patternSelection.";
  protected static final String LAST_SELECTED_PATTERN_PREFERENCE_NAME =
    PREFERENCE_PREFIX + "lastSelectedPattern";
  protected static final String LAST_SORT_ORDER_PREFERENCE_NAME       = PREFERENCE_PREFIX + "lastSortOrder";

  protected PatternSelectionPage(PatternSelectionWizard wizard, String pageName)
  {
    super(pageName);
    this.wizard = wizard;
    setTitle("Select a Pattern");
    setDescription(getDefaultDescription());
  }

  protected String getDefaultDescription()
  {
    return "Select the pattern to be generated.";
  }

  /**
   * A row counts as complete even when its pattern has no strategies; validatePage reports that
   * case as an error.
   */
  public boolean isPageComplete()
  {
    return patternTable.getSelectionIndex() >= 0;
  }

  /**
   * A pattern with exactly one strategy whose wizard has pages skips the strategy page and goes
   * straight to that wizard's first page; zero, several, or a single page-less strategy lead to
   * the strategy selection page.
   */
  public IWizardPage getNextPage()
  {
    Pattern selectedPattern = getSelectedPattern();
    if(selectedPattern == null) return null;
    Strategy[] strategies = selectedPattern.getStrategies();
    if(strategies.length == 1)
    {
      IWizard strategyWizard = getPatternSelectionWizard().getWizardForStrategy(strategies[0]);
      if(strategyWizard != null)
      {
        IWizardPage[] pages = strategyWizard.getPages();
        if(pages.length > 0) return pages[0];
      }
    }
    // The strategy list is refreshed now for the newly chosen pattern, and its first entry is
    // selected in a later UI event, after the page switch has taken place.
    final StrategySelectionPage strategyPage = getPatternSelectionWizard().strategyPage;
    strategyPage.strategyListViewer.refresh();
    CodeProUI.asyncExec(
      new Runnable()
      {
        public void run()
        {
          strategyPage.strategyList.setSelection(0);
          strategyPage.strategyList.showSelection();
          strategyPage.updateDescription();
        }
      }
    );
    return strategyPage;
  }

  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if(visible) patternTable.setFocus();
  }

  public PatternSelectionWizard getPatternSelectionWizard()
  {
    return wizard;
  }

  /**
   * Returns null when nothing is selected; the cast relies on the content provider supplying only
   * Pattern objects.
   */
  public Pattern getSelectedPattern()
  {
    ISelection s = patternTableViewer.getSelection();
    if(s instanceof IStructuredSelection) return (Pattern) ((IStructuredSelection) s).getFirstElement();
    return null;
  }

  public void createControl(Composite parent)
  {
    // The sash puts the pattern table above the description pane, sized 3 to 1 by the weights set
    // near the end.
    SashForm topBottomSash = new SashForm(parent, SWT.VERTICAL);
    GridData data          = new GridData();
    data.horizontalAlignment     = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    topBottomSash.setLayoutData(data);

    Composite patternPanel = new Composite(topBottomSash, SWT.NULL);
    GridLayout layout      = new GridLayout();
    layout.marginHeight  = 0;
    layout.marginWidth   = 0;
    patternPanel.setLayout(layout);
    data = new GridData();
    data.horizontalAlignment     = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.heightHint              = 500;
    patternPanel.setLayoutData(data);

    Label label = new Label(patternPanel, SWT.NULL);
    label.setText("Patterns");
    label.setLayoutData(new GridData());

    patternTable = new Table(patternPanel, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    patternTable.setHeaderVisible(true);
    patternTable.setLinesVisible(true);
    data = new GridData();
    data.horizontalAlignment     = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.heightHint              = 300;
    data.verticalAlignment       = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    patternTable.setLayoutData(data);

    // ColumnWeightData takes weight, minimum width and resizability, so Name gets 40 of 100 parts
    // with at least 40 pixels, and Category and Source 30 parts each with at least 20.
    TableLayout tableLayout = new AutoResizeTableLayout(patternTable);
    patternTable.setLayout(tableLayout);

    tableLayout.addColumnData(new ColumnWeightData(40, 40, true));
    TableColumn nameColumn = new TableColumn(patternTable, SWT.LEFT, NAME_COLUMN_INDEX);
    nameColumn.setResizable(true);
    nameColumn.setText("Name");
    // Clicking a header makes that column the primary sort key, and refresh re-sorts the rows with
    // the new order.
    nameColumn.addSelectionListener(
      new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          patternTableSorter.sortByColumn(NAME_COLUMN_INDEX);
          patternTableViewer.refresh();
        }
      }
    );

    tableLayout.addColumnData(new ColumnWeightData(30, 20, true));
    TableColumn categoryColumn = new TableColumn(patternTable, SWT.LEFT, CATEGORY_COLUMN_INDEX);
    categoryColumn.setResizable(true);
    categoryColumn.setText("Category");
    categoryColumn.addSelectionListener(
      new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          patternTableSorter.sortByColumn(CATEGORY_COLUMN_INDEX);
          patternTableViewer.refresh();
        }
      }
    );

    tableLayout.addColumnData(new ColumnWeightData(30, 20, true));
    TableColumn sourceColumn = new TableColumn(patternTable, SWT.LEFT, SOURCE_COLUMN_INDEX);
    sourceColumn.setResizable(true);
    sourceColumn.setText("Source");
    sourceColumn.addSelectionListener(
      new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          patternTableSorter.sortByColumn(SOURCE_COLUMN_INDEX);
          patternTableViewer.refresh();
        }
      }
    );

    patternTableViewer = new TableViewer(patternTable);
    patternTableViewer.setUseHashlookup(true);
    // This filter accepts every element, so each pattern the content provider returns is shown.
    patternTableViewer.addFilter(
      new ViewerFilter()
      {
        public boolean select(Viewer viewer, Object parentElement, Object element)
        {
          return true;
        }
      }
    );
    patternTableViewer.setLabelProvider(new PatternLabelProvider());
    patternTableViewer.setContentProvider(new PatternContentProvider());
    // The page itself is the input; the content provider ignores it and asks the PatternManager
    // instead.
    patternTableViewer.setInput(this);
    // The sorter starts with the persisted column order, or Name, Category, Source when none is
    // stored.
    patternTableSorter = new PatternViewerSorter(this, getLastSortOrder());
    patternTableViewer.setSorter(patternTableSorter);

    // Storing the id on every change means the last pattern chosen is preselected next time, even
    // if the wizard is cancelled.
    patternTableViewer.addSelectionChangedListener(
      new ISelectionChangedListener()
      {
        public void selectionChanged(SelectionChangedEvent event)
        {
          updateDescription();
          validateAndUpdate();
          Pattern pattern = getSelectedPattern();
          if(pattern != null) setLastSelectedPatternId(pattern.getUniqueId());
        }
      }
    );
    // Double-clicking a row jumps to the same page the Next button would show.
    patternTableViewer.addDoubleClickListener(
      new IDoubleClickListener()
      {
        public void doubleClick(DoubleClickEvent event)
        {
          getContainer().showPage(getNextPage());
        }
      }
    );

    Composite descriptionPanel = new Composite(topBottomSash, SWT.NULL);
    layout               = new GridLayout();
    layout.marginHeight  = 0;
    layout.marginWidth   = 0;
    descriptionPanel.setLayout(layout);
    data = new GridData();
    data.horizontalAlignment     = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    descriptionPanel.setLayoutData(data);

    label = new Label(descriptionPanel, SWT.NULL);
    label.setText("Description");
    label.setLayoutData(new GridData());

    descriptionField = new TextViewer(descriptionPanel, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    descriptionField.setDocument(new Document(DEFAULT_DESCRIPTION));
    descriptionField.getTextWidget().setToolTipText("A description of the selected pattern");
    data                             = new GridData();
    data.horizontalAlignment         = GridData.FILL;
    data.grabExcessHorizontalSpace   = true;
    data.verticalAlignment           = GridData.FILL;
    data.grabExcessVerticalSpace     = true;
    descriptionField.getTextWidget().setLayoutData(data);

    topBottomSash.setWeights(new int[] { 3, 1 });

    Pattern pattern = getInitiallySelectedPattern();
    if(pattern != null)
    {
      // The first row is a fallback for when the stored pattern is not among the rows; rows are
      // matched by object identity, so the match depends on the PatternManager returning the same
      // Pattern instance from getPattern and getVisiblePatterns.
      patternTable.setSelection(0);  // set the selection to the first item
      TableItem[] items = patternTable.getItems();
      for(int i = 0; i < items.length; i++)
      {
        if(items[i].getData() == pattern) patternTable.setSelection(new TableItem[] { items[i] });
      }
    }
    // Selecting rows directly on the Table fires no viewer selection event, so scrolling to the
    // selection and filling in the description are done here, after the page is built.
    CodeProUI.asyncExec(
      new Runnable()
      {
        public void run()
        {
          patternTable.setFocus();
          patternTable.showSelection();
          updateDescription();
        }
      }
    );

    setControl(topBottomSash);
    validateAndUpdate();
    setMessage(getDefaultDescription());
    setErrorMessage(null);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(topBottomSash, "com.lanrivia.assist.eclipse.pattern_wizard_pattern_selection_page");
  }

  /**
   * A missing selection restores the default text, and a pattern without a description gets a
   * fixed placeholder.
   */
  protected void updateDescription()
  {
    Pattern selectedPattern = getSelectedPattern();
    if(selectedPattern == null)
    {
      descriptionField.setDocument(new Document(DEFAULT_DESCRIPTION));
    }
    else
    {
      String patternDescription = selectedPattern.getDescription();
      if(patternDescription == null) patternDescription = "No description was provided for this pattern.";

      // StyledTextHolder splits the description into plain text and a style presentation; the
      // presentation is applied after the new document is set, because it refers to that
      // document's text.
      StyledTextHolder textHolder = new StyledTextHolder(patternDescription);
      descriptionField.setDocument(new Document(textHolder.getText()));
      descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
    }
  }

  /**
   * A selected pattern with no strategies fails here, before the superclass checks run.
   */
  protected ValidationResult validatePage()
  {
    Pattern selectedPattern = getSelectedPattern();
    if(selectedPattern != null)
    {
      Strategy[] strategies = selectedPattern.getStrategies();
      if(strategies.length < 1)
      {
        return ValidationResult.error("This pattern is not implemented.");
      }
    }
    return super.validatePage();
  }

  protected Pattern getInitiallySelectedPattern()
  {
    String targetId = getLastSelectedPatternId();
    if(targetId != null) return PatternManager.getInstance().getPattern(targetId);
    return null;
  }

  /**
   * An unset preference reads back as an empty string, which is turned into null so that no
   * pattern is looked up.
   */
  protected String getLastSelectedPatternId()
  {
    String uniqueId = getPreferenceStore().getString(LAST_SELECTED_PATTERN_PREFERENCE_NAME);
    if(uniqueId.length() == 0) return null;
    return uniqueId;
  }

  protected void setLastSelectedPatternId(String uniqueId)
  {
    getPreferenceStore().setValue(LAST_SELECTED_PATTERN_PREFERENCE_NAME, uniqueId);
  }

  /**
   * The default order {0, 1, 2} sorts by Name, then Category, then Source; a stored value such as
   * "2,0,1" parses to {2, 0, 1}, and a non-numeric entry throws NumberFormatException.
   */
  protected int[] getLastSortOrder()
  {
    String encodedSortOrder = getPreferenceStore().getString(LAST_SORT_ORDER_PREFERENCE_NAME);

    if(encodedSortOrder.length() == 0)
    {
      int[] defaultSortOrder = new int[3];
      defaultSortOrder[1] = 1;
      defaultSortOrder[2] = 2;
      return defaultSortOrder;
    }
    else
    {
      String[] columnOrder = StringUtilities.splitString(encodedSortOrder, ",", true);
      int[] sortOrder      = new int[columnOrder.length];
      for(int i = 0; i < sortOrder.length; i++) sortOrder[i] = Integer.parseInt(columnOrder[i]);
      return sortOrder;
    }
  }

  /**
   * Encodes the order in the form getLastSortOrder parses: {2, 0, 1} becomes "2,0,1".
   */
  protected void setLastSortOrder(int[] sortOrder)
  {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < sortOrder.length; i++)
    {
      if(i > 0) buffer.append(",");
      buffer.append(sortOrder[i]);
    }
    getPreferenceStore().setValue(LAST_SORT_ORDER_PREFERENCE_NAME, buffer.toString());
  }

  protected IPreferenceStore getPreferenceStore()
  {
    return CodeProPattern.getDefault().getPreferenceStore();
  }

  public static class PatternLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    /**
     * The default icon is built once, when the class initializes, and shared by all rows that have
     * no icon of their own; building it needs the plugin bundle to be available.
     */
    protected static final Image DEFAULT_PATTERN_ICON = getDefaultPatternIcon();

    /**
     * Only the Name column shows an image; other columns and non-Pattern elements get none.
     */
    public Image getColumnImage(Object element, int columnIndex)
    {
      if(element instanceof Pattern)
      {
        Pattern pattern = (Pattern) element;
        switch(columnIndex)
        {
          case NAME_COLUMN_INDEX:
          {
            Image icon = pattern.getIcon();
            if(icon == null) icon = DEFAULT_PATTERN_ICON;
            return icon;
          }
          default: {}
        }
      }
      return null;
    }

    public String getColumnText(Object element, int columnIndex)
    {
      if(element instanceof Pattern)
      {
        Pattern pattern = (Pattern) element;
        switch(columnIndex)
        {
          case NAME_COLUMN_INDEX:
          {
            return pattern.getName();
          }
          case CATEGORY_COLUMN_INDEX:
          {
            return pattern.getCategory();
          }
          case SOURCE_COLUMN_INDEX:
          {
            return pattern.getSource();
          }
          default: {}
        }
      }
      // Non-Pattern elements and unknown column indexes fall back to toString, or to "<null>" for
      // null; if toString throws, the class name is shown.
      try
      {
        if(element == null) return "<null>";
        return element.toString();
      }
      catch(Throwable e)
      {
        return element.getClass().getName();
      }
    }

    protected static Image getDefaultPatternIcon()
    {
      return ImageDescriptor.createFromURL(CodeProPattern.getDefault().getBundle().getEntry("icons/misc/pattern.gif")).createImage();
    }
  }

  /**
   * The provider returns the manager's visible patterns whatever the input is, and holds no state
   * to release.
   */
  public class PatternContentProvider implements IStructuredContentProvider
  {
    public Object[] getElements(Object ignored)
    {
      return PatternManager.getInstance().getVisiblePatterns();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    public void dispose()
    {
    }
  }

  /**
   * columnIndexes lists the columns from highest to lowest sort priority; compare uses them in
   * that order.
   */
  public static class PatternViewerSorter extends ViewerSorter
  {
    private int[] columnIndexes;
    final PatternSelectionPage page;

    public PatternViewerSorter(PatternSelectionPage page, int[] columnIndexes)
    {
      this.page = page;
      this.columnIndexes = columnIndexes;
    }

    /**
     * For {0, 1, 2}, clicking Source (2) finds it at position 2, shifts positions 0 to 1 right to
     * give {0, 0, 1}, then writes 2 in front to give {2, 0, 1}. A column not yet listed is
     * prepended and the array grows by one, and a column already first leaves the order unchanged.
     * The result is persisted each time, and the sort stays ascending.
     */
    public void sortByColumn(int columnIndex)
    {
      int index = indexOf(columnIndex);
      if(index < 0)
      {
        int[] newColumnIndexes = new int[columnIndexes.length + 1];
        newColumnIndexes[0] = columnIndex;
        System.arraycopy(columnIndexes, 0, newColumnIndexes, 1, columnIndexes.length);
        columnIndexes = newColumnIndexes;
      }
      else if(index > 0)
      {
        System.arraycopy(columnIndexes, 0, columnIndexes, 1, index);
        columnIndexes[0] = columnIndex;
      }
      page.setLastSortOrder(columnIndexes);
    }

    /**
     * Rows are compared by label text with the sorter's collator; the first column that differs
     * decides, so two patterns with the same name are then ordered by category and then by source.
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
      ITableLabelProvider labelProvider = (ITableLabelProvider) ((ContentViewer) viewer).getLabelProvider();

      for(int i = 0; i < columnIndexes.length; i++)
      {
        int columnIndex = columnIndexes[i];
        String label1   = labelProvider.getColumnText(e1, columnIndex);
        String label2   = labelProvider.getColumnText(e2, columnIndex);
        int comparison  = collator.compare(label1, label2);
        if(comparison != 0) return comparison;
      }
      return 0;
    } 

    /**
     * Linear search; returns -1 when the column is not in the priority list.
     */
    protected int indexOf(int target)
    {
      for(int i = 0; i < columnIndexes.length; i++)
      {
        if(columnIndexes[i] == target) return i;
      }
      return -1;
    }
  }
}
