/*
 * Builds four views of per-audit violation totals across an audit series: a line graph, a column
 * graph split by severity, a paged circle graph with one page per violation set, and a table with
 * one row per set. createGraphs builds the widgets in a fixed order and registers each one in the
 * descriptor list with an id, a label, the widget to show and an optional control composite.
 * update later recomputes every view's data from getAuditSeries(), so it must only run after
 * createGraphs has filled the widget fields. The table's rows are kept in tableCounts, which the
 * nested content provider hands to the viewer each time the input is set.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesBarGraphSeverityData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.TotalViolationsCircleGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.TotalViolationsLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.ViolationCountLabelProvider;
import com.lanrivia.assist.eclipse.core.ui.widget.CircleGraph;
import com.lanrivia.assist.eclipse.core.ui.widget.PagedGraphControls;
import com.lanrivia.assist.eclipse.core.ui.widget.SegmentedColumnGraph;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
import com.lanrivia.swt.graph.data.CircleGraphData;
import com.lanrivia.swt.graph.data.PagedCircleGraphData;
import com.lanrivia.swt.graph.painter.LineGraphPainter;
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

/**
 * Represent a graph overview page of total violation counts per audit within an audit series.
 * 
 */
public class TotalViolationsGraphPage extends AbstractAuditSeriesPresentationPage {
	private LineGraph lineGraph;
	private SegmentedColumnGraph barGraph;
	private PagedGraphControls circleGraphControls;
	private CircleGraph circleGraph;
	/**
	 * One row per violation set, in getViolationSets order. computeTableCounts replaces the whole
	 * array, and TableGraphContentProvider reads it.
	 */
	private ViolationCount[] tableCounts;
	private Table tableGraph;
	private TableViewer tableGraphViewer;

	/**
	 * Constructor
	 */
	public TotalViolationsGraphPage() {
		super();
	}

	/**
	 * Update the graph data.
	 */
	public void update()
	{
		traceAuditSeriesData();
		lineGraph.setGraphData(new TotalViolationsLineGraphData(getAuditSeries()));
		barGraph.setGraphData(new AuditSeriesBarGraphSeverityData(getAuditSeries()));
		circleGraphControls.setGraphData(computeCircleGraphData());
		// The rows must be rebuilt before setInput, because the viewer asks the content provider
		// for elements while handling the new input. If the order is swapped, the table shows the
		// previous counts.
		computeTableCounts();
		// The page itself is passed as input only to trigger a refresh. getElements ignores the
		// input object and returns tableCounts.
		tableGraphViewer.setInput(this);
	}

	/**
	 * Create graph regions.
	 */
	protected void createGraphs(Composite graphRegion, Composite controlRegion, ArrayList graphDescriptorList)
	{
		// Descriptors are appended in call order, so the list always ends up ordered line, bar,
		// circle, table.
		createLineGraph(graphRegion, controlRegion, graphDescriptorList);
		createBarGraph(graphRegion, controlRegion, graphDescriptorList);
		createCircleGraph(graphRegion, controlRegion, graphDescriptorList);
		createTableGraph(graphRegion, controlRegion, graphDescriptorList);
	}

	/**
	 * Create a line graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 */
	protected void createLineGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList)
	{
		// The result of adapt is cast back to LineGraph so that the setters specific to line
		// graphs can be called on it.
		lineGraph = (LineGraph) getWidgetFactory().adapt(new LineGraph(graphRegion, SWT.NONE));
		lineGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		lineGraph.setLineRGBs(GraphUtilities.getSeverityColorsWithTotal());
		lineGraph.setLineWidth(2);
		// The key "line" is also passed to createShowGridCheckbox and GraphDescriptor below. Keep
		// all three identical so the stored grid setting, its checkbox and this graph stay tied
		// together.
		lineGraph.setShowsGrid(getShowGrid("line"));
		lineGraph.setKeyLocation(4);
		lineGraph.setPointPainters(
			new LineGraphPainter.PointPainter[] {
				new LineGraphPainter.SquarePainter(),
				new LineGraphPainter.DiamondPainter(),
				new LineGraphPainter.TrianglePainter(),
				new LineGraphPainter.CirclePainter() });
		lineGraph.setGraphData(new TotalViolationsLineGraphData(getAuditSeries()));
		
		// This control bar holds only the show-grid checkbox. It becomes the descriptor's control
		// composite for this graph.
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
	 */
	protected void createBarGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList)
	{
		barGraph = (SegmentedColumnGraph) getWidgetFactory().adapt(new SegmentedColumnGraph(graphRegion, SWT.NONE));
		barGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		barGraph.setSegmentColors(GraphUtilities.getSeverityColors());
		barGraph.setShowsGrid(getShowGrid("bar"));
		barGraph.setKeyLocation(4);
		// Called before building the bar data, matching the same step in update.
		traceAuditSeriesData();
		barGraph.setGraphData(new AuditSeriesBarGraphSeverityData(getAuditSeries()));

		Composite controlBar = getWidgetFactory().createComposite(controlRegion, SWT.NONE);
		controlBar.setLayout(new GridLayout());
		createShowGridCheckbox(controlBar, "bar", barGraph);
		
		graphDescriptorList.add(new GraphDescriptor("bar", "Bar", barGraph, controlBar));
	}

	/**
	 * Create a circle graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 */
	protected void createCircleGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList)
	{
		// The circle graph and its paging controls share one single-column composite with zero
		// margins. That composite, not the graph itself, is registered, so both widgets are shown
		// and hidden together.
		Composite graph = getWidgetFactory().createComposite(graphRegion, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		graph.setLayout(layout);
		graph.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		circleGraph = (CircleGraph) getWidgetFactory().adapt(new CircleGraph(graph, SWT.NONE));
		circleGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		circleGraph.setWedgeColors(GraphUtilities.getSeverityColors());
		circleGraph.setShowWedgeValues(true);
		circleGraph.setKeyLocation(4);
		
		// The paging controls are created after the graph, so they sit below it in the grid
		// layout. They are given both the graph control and the full paged data.
		circleGraphControls = new PagedGraphControls(graph, SWT.NONE);
		circleGraphControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		circleGraphControls.setGraphControl(circleGraph);
		circleGraphControls.setGraphData(computeCircleGraphData());
		
		// A null control composite means this view gets no show-grid checkbox.
		graphDescriptorList.add(new GraphDescriptor("circle", "Circle", graph, null));
	}

	/**
	 * Create a table graph.
	 * 
	 * @param graphRegion   the widget to contain the graph.
	 * @param controlRegion the widget to contain graph controls.
	 * @param graphDescriptorList where to add descriptors
	 */
	protected void createTableGraph(
		Composite graphRegion,
		Composite controlRegion,
		ArrayList graphDescriptorList)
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
		
		// The five columns are the row label followed by the four counts, in the order
		// computeTableCounts stores them: total, high, medium, low. Reordering the columns without
		// also reordering that array would put numbers under the wrong headings.
		TableColumn column = new TableColumn(tableGraph, SWT.NONE);
		column.setText("Audit Date");
		column.setWidth(220);
		
		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText("Total");
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY]);
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY]);
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY]);
		column.setWidth(64);

		tableGraphViewer = new TableViewer(tableGraph);
		tableGraphViewer.setLabelProvider(new ViolationCountLabelProvider());
		tableGraphViewer.setContentProvider(new TableGraphContentProvider());

		// Rows are computed before setInput for the same reason as in update.
		computeTableCounts();
		tableGraphViewer.setInput(this);

		graphDescriptorList.add(new GraphDescriptor("table", "Table", graph, null));
	}

	/**
	 * Compute the circle graph data.
	 */
	private CircleGraphData computeCircleGraphData()
	{
		traceAuditSeriesData();
		ArrayList pageList = new ArrayList();
		AuditViolationSet[] sets = getAuditSeries().getViolationSets();
		int pageCount = sets.length;
		// Starting at 0 means an empty series produces zero pages and a maximum of 0.
		int maxViolations = 0;
		
		// First pass finds the largest total over all sets. For example, totals of 12, 30 and 7
		// give 30. The second pass then gives every page that same 30, so the pages share one
		// reference value instead of each using its own total.
		for (int i = 0; i < pageCount; i++) {
			int count = sets[i].getViolationCount();
			maxViolations = Math.max(maxViolations, count);
		}
		for (int i = 0; i < pageCount; i++) {
			pageList.add(new TotalViolationsCircleGraphData(sets[i], maxViolations));
		}

		// A typed array is passed to toArray because the raw ArrayList would otherwise return
		// Object[], and the cast to CircleGraphData[] would fail.
		CircleGraphData[] pages = (CircleGraphData[]) pageList.toArray(new CircleGraphData[pageList.size()]);

		return new PagedCircleGraphData(pages);
	}
	
	/**
	 * Compute the violation counts for the table graph.
	 */
	private void computeTableCounts()
	{
		AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
		int setCount = violationSets.length;
		tableCounts = new ViolationCount[setCount];
		// Short date and time in the default locale. The same pattern is used for the date column
		// headers on the author page.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for (int i = 0; i < setCount; i++)
		{
			AuditViolationSet violationSet = violationSets[i];
			// Each row's label is the set's formatted start time. Its counts are total, high,
			// medium and low, matching the table columns.
			tableCounts[i] = new ViolationCount(
				format.format(violationSet.getStartTime().getTime()),
				new int[] {
					violationSet.getViolationCount(),
					violationSet.getViolationCount(AuditRule.HIGH_SEVERITY),
					violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY),
					violationSet.getViolationCount(AuditRule.LOW_SEVERITY),
				});
		}
	}

	/**
	 * An inner class so it can read the enclosing page's tableCounts. The rows therefore always
	 * reflect the last call to computeTableCounts.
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
