/*
 * Builds three views of violation counts per rule group across an audit series: a line graph, a
 * paged segmented bar graph with one page per violation set, and a table with one date column per
 * set. Both createGraphs and update build one fresh ViolationsByGroupCounter from the current
 * series and hand it to the bar and table builders, while the line graph data is built from the
 * series directly. The widget fields are filled during creation and reused by update, so update
 * only works after createGraphs has run. The table's content provider reads the page's tableCounts
 * field, so that field must be set before the viewer's input is set.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByGroupCounter;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByGroupBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByGroupLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.ViolationCountLabelProvider;
import com.lanrivia.assist.eclipse.core.ui.widget.PagedGraphControls;
import com.lanrivia.assist.eclipse.core.ui.widget.SegmentedRowGraph;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
import com.lanrivia.swt.graph.data.LineGraphData;
import com.lanrivia.swt.graph.data.PagedSegmentedBarGraphData;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;
import com.lanrivia.swt.graph.util.GraphUtilities;

import java.text.DateFormat;
import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ViolationsByGroupGraphPage extends AbstractAuditSeriesPresentationPage
{
  private LineGraph lineGraph;
  private PagedGraphControls graphControls;
  private SegmentedRowGraph barGraph;
  /**
   * Rows of the table view, replaced by each table build or update just before setInput, and read
   * back by TableGraphContentProvider.
   */
  private ViolationCount[] tableCounts;
  private Table tableGraph;
  /**
   * One right-aligned column per violation set, kept so updateTableGraph can dispose them; the
   * fixed "Rule Group" column is not in this array and survives updates.
   */
  private TableColumn[] setColumns;
  private TableViewer tableGraphViewer;

  /**
   * Refreshes all three views from the current audit series; the single counter keeps the bar and
   * table views on the same counts.
   */
  public void update()
  {
    ViolationsByGroupCounter counter = new ViolationsByGroupCounter(getAuditSeries());
    updateLineGraph();
    updateBarGraph(counter);
    updateTableGraph(counter);
  }
  
  protected void createGraphs(Composite graphRegion, Composite controlRegion, ArrayList graphDescriptorList)
  {
    ViolationsByGroupCounter counter = new ViolationsByGroupCounter(getAuditSeries());
    createLineGraph(graphRegion, controlRegion, graphDescriptorList);
    createBarGraph(graphRegion, controlRegion, graphDescriptorList, counter);
    createTableGraph(graphRegion, controlRegion, graphDescriptorList, counter);
  }
  
  protected void createLineGraph
    ( Composite graphRegion
    , Composite controlRegion
    , ArrayList graphDescriptorList
    )
  {
    LineGraphData data = new ViolationsByGroupLineGraphData(getAuditSeries());
    // One colour and one point painter are requested per line label, so styles match the number of
    // lines in the data.
    int lineCount = data.getLineLabels().length;
    
    lineGraph = (LineGraph) getWidgetFactory().adapt(new LineGraph(graphRegion, SWT.NULL));
    lineGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
    lineGraph.setLineRGBs(GraphUtilities.getLineGraphColors(lineCount));
    lineGraph.setLineWidth(2);
    lineGraph.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
    lineGraph.setKeyLocation(4);
    lineGraph.setGraphData(data);
    
    Composite controlBar = getWidgetFactory().createComposite(controlRegion, SWT.NULL);
    controlBar.setLayout(new GridLayout());

    createShowGridCheckbox(controlBar, "line", lineGraph);

    graphDescriptorList.add(new GraphDescriptor("line", "Line", lineGraph, controlBar));
  }
  
  protected void createBarGraph
    ( Composite graphRegion
    , Composite controlRegion
    , ArrayList graphDescriptorList
    , ViolationsByGroupCounter counter
    )
  {
    // A margin-free wrapper holds both the bar graph and its paging controls, and it is this
    // wrapper, not the graph, that is registered in the descriptor.
    Composite graph = getWidgetFactory().createComposite(graphRegion, SWT.NULL);
    GridLayout layout;
    {
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
    }
    graph.setLayout(layout);
    graph.setLayoutData(new GridData(GridData.FILL_BOTH));

    barGraph = (SegmentedRowGraph) getWidgetFactory().adapt(new SegmentedRowGraph(graph, SWT.NULL));
    barGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
    barGraph.setSegmentColors(GraphUtilities.getSeverityColors());
    barGraph.setKeyLocation(4);

    graphControls = new PagedGraphControls(graph, SWT.NULL);
    graphControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The bar graph gets its data only through the paging controls, which receive every page from
    // computeGraphData.
    graphControls.setGraphControl(barGraph);
    graphControls.setGraphData(computeGraphData(counter));

    Composite controlBar = getWidgetFactory().createComposite(controlRegion, SWT.NULL);
    controlBar.setLayout(new GridLayout());

    createShowGridCheckbox(controlBar, "bar", barGraph);

    graphDescriptorList.add(new GraphDescriptor("bar", "Bar", graph, controlBar));
  }
  
  protected void createTableGraph
    ( Composite graphRegion
    , Composite controlRegion
    , ArrayList graphDescriptorList
    , ViolationsByGroupCounter counter
    )
  {
    Composite graph = getWidgetFactory().createComposite(graphRegion, SWT.NULL);
    GridLayout layout;
    {
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
    }
    graph.setLayout(layout);
    graph.setLayoutData(new GridData(GridData.FILL_BOTH));

    tableGraph = getWidgetFactory().createTable(graph, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    tableGraph.setHeaderVisible(true);
    tableGraph.setLinesVisible(true);
    tableGraph.setLayoutData(new GridData(GridData.FILL_BOTH));

    TableColumn column = new TableColumn(tableGraph, SWT.NONE);
    column.setText("Rule Group");
    column.setWidth(220);

    // Build the dynamic columns based on the base level result sets
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    // Column headers come from the series' violation sets, while the cell values come from the
    // counter built from the same series.
    AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
    int setCount = violationSets.length;
    setColumns = new TableColumn[setCount];

    for(int i = 0; i < setCount; i++)
    {
      setColumns[i] = new TableColumn(tableGraph, SWT.RIGHT);
      // Each header is the set's start time in the default locale's short date and short time
      // style.
      setColumns[i].setText(format.format(violationSets[i].getStartTime().getTime()));
      setColumns[i].setWidth(120);
    }

    tableGraphViewer = new TableViewer(tableGraph);
    tableGraphViewer.setLabelProvider(new ViolationCountLabelProvider());
    tableGraphViewer.setContentProvider(new TableGraphContentProvider());

    // Must precede setInput, because setInput makes the viewer ask the content provider for
    // elements, which returns this field.
    tableCounts = counter.getTableCounts();
    // The page itself is the input; the content provider ignores it and returns tableCounts.
    tableGraphViewer.setInput(this);

    // A null control bar is registered for the table, which has no extra controls.
    graphDescriptorList.add(new GraphDescriptor("table", "Table", graph, null));
  }
  
  private void updateLineGraph()
  {
    // Only the data is replaced; the colours and point painters chosen at creation are kept.
    lineGraph.setGraphData(new ViolationsByGroupLineGraphData(getAuditSeries()));
  }

  private void updateBarGraph(ViolationsByGroupCounter counter)
  {
    graphControls.setGraphData(computeGraphData(counter));
  }

  /**
   * Disposes the old date columns, rebuilds them for the current sets, then swaps in the new rows
   * and resets the input so the viewer refreshes.
   */
  private void updateTableGraph(ViolationsByGroupCounter counter)
  {
    // Dispose of the existing dynamic columns, they will be rebuilt
    for(int i = 0; i < setColumns.length; i++)
      setColumns[i].dispose();

    // Build the dynamic columns based on the base level result sets
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
    int setCount = violationSets.length;
    setColumns = new TableColumn[setCount];

    for(int i = 0; i < setCount; i++)
    {
      setColumns[i] = new TableColumn(tableGraph, SWT.RIGHT);
      setColumns[i].setText(format.format(violationSets[i].getStartTime().getTime()));
      setColumns[i].setWidth(120);
    }

    tableCounts = counter.getTableCounts();
    tableGraphViewer.setInput(this);
  }
  
  /**
   * Makes one bar-graph page per violation set, all sharing the largest bar total seen in any set,
   * so pages use one scale. Example: group totals 5 and 8 in set 0 and 12 and 3 in set 1 give a
   * shared maximum of 12 on both pages.
   */
  private SegmentedBarGraphData computeGraphData(ViolationsByGroupCounter counter)
  {
    AuditViolationSet[] violationSets = counter.getResultSets();
    AnalysisItemGroup[] groups = counter.getGroups();

    int setCount = violationSets.length;
    int groupCount = groups.length;

    ViolationCount[][] countsByPage = new ViolationCount[setCount][];

    int maxViolations = 0;

    for(int i = 0; i < setCount; i++)
    {
      // counts needs at least three entries, each holding one count per group, indexed by group
      // position j.
      ViolationCount[] counts = counter.getCountsForSet(i);

      // Find the max bar size in this set
      for(int j = 0; j < groupCount; j++)
      {
        // A bar's size is the sum of the first three entries at group j, e.g. 2 + 1 + 4 = 7.
        int total = (counts[0].getCounts()[j] + counts[1].getCounts()[j] + counts[2].getCounts()[j]);

        maxViolations = Math.max(maxViolations, total);
      }

      countsByPage[i] = counts;
    }

    SegmentedBarGraphData[] pages = new SegmentedBarGraphData[setCount];

    for(int i = 0; i < setCount; i++)
    {
      pages[i] = new ViolationsByGroupBarGraphData(violationSets[i], groups, countsByPage[i], maxViolations);
    }

    return new PagedSegmentedBarGraphData(pages);
  }


  // +------------------------------------------------------------------+
  // ¦ This class fullfills the contract with the table graph's        ¦
  // ¦ TableViewer. Its job is to supply the elements(ViolationCount[])¦
  // ¦ of a table graph.                                               ¦
  // +------------------------------------------------------------------+
  public class TableGraphContentProvider implements IStructuredContentProvider
  {
    /**
     * Ignores inputElement and returns the page's current tableCounts, so a refresh after that
     * field is reassigned shows the new rows.
     */
    public Object[] getElements(Object inputElement)
    {
      return tableCounts;
    }
    
    public void dispose()
    {
      // Nothing to dispose
    }
    
    /**
     * Nothing to track, since the rows are read from the page field on every getElements call.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      // Do nothing, the element array is owned by the page
    }
  }
}
