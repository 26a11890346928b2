/*
 * Shows violation counts per author across an audit series in three views: a line graph, a paged
 * row graph with one page per violation set, and a table with an Author column plus one date
 * column per set. Each createGraphs or update call builds a single ViolationsByAuthorCounter and
 * passes it to all three views, so they all show the same counts. The table's date columns depend
 * on how many sets exist, so update disposes and rebuilds them before refreshing the rows. update
 * dereferences the widget fields and therefore requires createGraphs to have run first.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByAuthorCounter;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationCountBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationCountLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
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

public class ViolationsByAuthorGraphPage extends AbstractAuditSeriesPresentationPage {
	private PagedGraphControls graphControls;
	private LineGraph lineGraph;
	private SegmentedRowGraph barGraph;
	private ViolationCount[] tableCounts;
	private Table tableGraph;
	/**
	 * Only the per-set date columns are kept here, so that update can dispose them. The Author
	 * column is not in this array and survives every update.
	 */
	private TableColumn[] setColumns;
	private TableViewer tableGraphViewer;

	/**
	 * Constructor
	 */
	public ViolationsByAuthorGraphPage() {
		super();
	}

	/**
	 * Update the graph data.
	 */
	public void update()
	{
		// One counter is shared by all three updates so the line, bar and table views agree.
		ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(getAuditSeries());
		updateLineGraph(counter);
		updateBarGraph(counter);
		updateTableGraph(counter);
	}

	/**
	 * Create graph regions.
	 */
	protected void createGraphs(Composite graphRegion, Composite controlRegion, ArrayList graphDescriptorList)
	{
		ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(getAuditSeries());
		createLineGraph(graphRegion, controlRegion, graphDescriptorList, counter);
		createBarGraph(graphRegion, controlRegion, graphDescriptorList, counter);
		createTableGraph(graphRegion, controlRegion, graphDescriptorList, counter);
	}

	/**
	 * Create a line graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 * @param counter violations by author.
	 */
	protected void createLineGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList,
		ViolationsByAuthorCounter counter)
	{
		// The data is built before the widget because its number of line labels sizes the color
		// array and the point-painter array.
		LineGraphData data = new ViolationCountLineGraphData(getAuditSeries(), counter.getCountsByAuthor());
		int lineCount = data.getLineLabels().length;
		
		lineGraph = (LineGraph) getWidgetFactory().adapt(new LineGraph(graphRegion, SWT.NONE));
		lineGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		lineGraph.setLineRGBs(GraphUtilities.getLineGraphColors(lineCount));
		lineGraph.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
		lineGraph.setKeyLocation(4);
		lineGraph.setLineWidth(2);
		lineGraph.setGraphData(data);
		
		Composite controlBar = getWidgetFactory().createComposite(controlRegion, SWT.NONE);
		controlBar.setLayout(new GridLayout());
		createShowGridCheckbox(controlBar, "line", lineGraph);
		
		graphDescriptorList.add(new GraphDescriptor("line", "Line", lineGraph, controlBar));
	}

	/**
	 * Create a bar graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 * @param counter violations by author.
	 */
	protected void createBarGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList,
		ViolationsByAuthorCounter counter)
	{
		// The row graph and its paging controls sit in one zero-margin composite. That composite
		// is what the descriptor registers.
		Composite graph = getWidgetFactory().createComposite(graphRegion, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		graph.setLayout(layout);
		graph.setLayoutData(new GridData(GridData.FILL_BOTH));

		barGraph = (SegmentedRowGraph) getWidgetFactory().adapt(new SegmentedRowGraph(graph, SWT.NONE));
		barGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		barGraph.setSegmentColors(GraphUtilities.getSeverityColors());
		barGraph.setKeyLocation(4);

		// Created after the graph, so the paging controls sit below it. They receive pages from
		// computeGraphData.
		graphControls = new PagedGraphControls(graph, SWT.NONE);
		graphControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		graphControls.setGraphControl(barGraph);
		graphControls.setGraphData(computeGraphData(counter));
		
		Composite controlBar = getWidgetFactory().createComposite(controlRegion, SWT.NONE);
		controlBar.setLayout(new GridLayout());
		createShowGridCheckbox(controlBar, "bar", barGraph);
		
		// Unlike the circle graph on the totals page, this paged view also gets a control bar,
		// which holds its show-grid checkbox keyed "bar".
		graphDescriptorList.add(new GraphDescriptor("bar", "Bar", graph, controlBar));
	}

	/**
	 * Create a table graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 * @param counter violations by author.
	 */
	protected void createTableGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList,
		ViolationsByAuthorCounter counter)
	{
		Composite graph = getWidgetFactory().createComposite(graphRegion, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		graph.setLayout(layout);
		graph.setLayoutData(new GridData(GridData.FILL_BOTH));

		tableGraph = getWidgetFactory().createTable(graph, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableGraph.setHeaderVisible(true);
		tableGraph.setLinesVisible(true);
		tableGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Column 0 is Author, followed by one column per violation set in getViolationSets order.
		// Rows from counter.getTableCounts are displayed against this order.
		TableColumn column = new TableColumn(tableGraph, SWT.NONE);
		column.setText("Author");
		column.setWidth(220);
		
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
		int setCount = violationSets.length;
		// The array is sized to the current set count. update relies on it to know which columns
		// to dispose.
		setColumns = new TableColumn[setCount];
		for (int i = 0; i < setCount; i++)
		{
			setColumns[i] = new TableColumn(tableGraph, SWT.RIGHT);
			setColumns[i].setText(format.format(violationSets[i].getStartTime().getTime()));
			setColumns[i].setWidth(120);
		}

		tableGraphViewer = new TableViewer(tableGraph);
		tableGraphViewer.setLabelProvider(new ViolationCountLabelProvider());
		tableGraphViewer.setContentProvider(new TableGraphContentProvider());

		// tableCounts must be assigned before setInput so the content provider returns these rows.
		tableCounts = counter.getTableCounts();
		tableGraphViewer.setInput(this);

		graphDescriptorList.add(new GraphDescriptor("table", "Table", graph, null));
	}

	/**
	 * Update the line graph data.
	 */
	private void updateLineGraph(ViolationsByAuthorCounter counter)
	{
		lineGraph.setGraphData(new ViolationCountLineGraphData(getAuditSeries(), counter.getCountsByAuthor()));
	}

	/**
	 * Update the bar graph data.
	 * 
	 * @param counter violations by author.
	 */
	private void updateBarGraph(ViolationsByAuthorCounter counter)
	{
		graphControls.setGraphData(computeGraphData(counter));
	}

	/**
	 * Update the tabular graph data.
	 * 
	 * @param counter violations by author.
	 */
	private void updateTableGraph(ViolationsByAuthorCounter counter)
	{
		// Only the date columns are disposed; Author stays as column 0, and the new columns are
		// appended after it. For example, if the series grows from 3 sets to 4, three columns are
		// disposed and four are created.
		for (int i = 0; i < setColumns.length; i++)
		{
			setColumns[i].dispose();
		}
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
		int setCount = violationSets.length;
		setColumns = new TableColumn[setCount];
		for (int i = 0; i < setCount; i++)
		{
			setColumns[i] = new TableColumn(tableGraph, SWT.RIGHT);
			setColumns[i].setText(format.format(violationSets[i].getStartTime().getTime()));
			setColumns[i].setWidth(120);
		}
		// The rows are replaced after the columns are rebuilt, so the refreshed table's column
		// count matches the new set count.
		tableCounts = counter.getTableCounts();
		tableGraphViewer.setInput(this);
	}
	
	/**
	 * Return the graph data, initialized from the audit series violations collected by author.
	 * 
	 * @param counter violations by author.
	 */
	private SegmentedBarGraphData computeGraphData(ViolationsByAuthorCounter counter)
	{
		// Pages follow counter.getResultSets, while the table headers come from
		// getAuditSeries().getViolationSets().
		AuditViolationSet[] violationSets = counter.getResultSets();
		String[] authors = counter.getAuthors();
		int setCount = violationSets.length;
		int authorCount = authors.length;
		ViolationCount[][] countsByPage = new ViolationCount[setCount][];
		int maxViolations = 0;
		
		for (int i = 0; i < setCount; i++) {
			// counts must hold at least three entries, and each entry's getCounts() must have at
			// least authorCount values; otherwise the indexing throws.
			ViolationCount[] counts = counter.getCountsForSet(i);
			for (int j = 0; j < authorCount; j++) {
				// An author's total for one set is the sum of the three entries at index j. For
				// example, 2 + 5 + 1 = 8.
				int total = counts[0].getCounts()[j] + counts[1].getCounts()[j] + counts[2].getCounts()[j];
				// The maximum spans every set and every author. For example, with per-author
				// totals of 8 and 3 in set 0 and 4 and 11 in set 1, the maximum is 11, and that
				// value is passed to every page.
				maxViolations = Math.max(maxViolations, total);
			}
			countsByPage[i] = counts;
		}
		// One page per set. If there are no sets, an empty paged data object is returned.
		SegmentedBarGraphData[] pages = new SegmentedBarGraphData[setCount];
		for (int i = 0; i < setCount; i++)
		{
			pages[i] = new ViolationCountBarGraphData(violationSets[i], authors, countsByPage[i], maxViolations);
		}
		return new PagedSegmentedBarGraphData(pages);
	}
	
	/**
	 * An inner class so getElements can return the enclosing page's tableCounts, whatever input
	 * object is passed.
	 */
	public class TableGraphContentProvider implements IStructuredContentProvider {

		/**
		 * Return the violation counts shown as the table rows.
		 */
		public Object[] getElements(Object inputElement) {
			return tableCounts;
		}

		/**
		 * Required by IStructuredContentProvider; nothing to release.
		 */
		public void dispose() {
		}

		/**
		 * Required by IStructuredContentProvider; nothing to do.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
