/*
 * Shows how many audit violations were fixed between consecutive runs in a series. It draws a line
 * graph and a table with Audit Date, Total, High, Medium and Low columns. computeTableCounts walks
 * the violation sets in order and subtracts each set's counts from the previous set's. update
 * reruns it and swaps in new line graph data. The two views register as "line" and "table"
 * descriptors, and only the line graph gets a control bar, which holds the show-grid checkbox.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.FixedViolationsLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.ViolationCountLabelProvider;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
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

public class TotalFixedViolationsGraphPage extends AbstractAuditSeriesPresentationPage
{
	private LineGraph lineGraph;

	public void update()
	{
		// The graph data is rebuilt from the whole series rather than changed in place.
		lineGraph.setGraphData(new FixedViolationsLineGraphData(getAuditSeries()));
		computeTableCounts();
		// Setting the input again makes the viewer fetch the recomputed tableCounts through the
		// content provider.
		tableGraphViewer.setInput(this);
	}

	/**
	 * The line graph is added first, so it is combo index 0 and the default view.
	 */
	protected void createGraphs(Composite graphRegion, Composite controlArea, ArrayList graphDescriptorList)
	{
		// Create the line graph
		createLineGraph(graphRegion, controlArea, graphDescriptorList);

		// Create the table
		createTableGraph(graphRegion, controlArea, graphDescriptorList);
	}

	protected void createLineGraph(Composite graphRegion, Composite controlArea, ArrayList graphDescriptorList)
	{
		lineGraph = (LineGraph)getWidgetFactory().adapt(new LineGraph(graphRegion, SWT.NONE));
		lineGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		lineGraph.setLineRGBs(GraphUtilities.getSeverityColorsWithTotal());
		lineGraph.setLineWidth(2);
		lineGraph.setKeyLocation(4);
		lineGraph.setPointPainters(new LineGraphPainter.PointPainter[] { new LineGraphPainter.SquarePainter(), new LineGraphPainter.DiamondPainter(), new LineGraphPainter.TrianglePainter(), new LineGraphPainter.CirclePainter()});
		
		// The series data is traced before the graph data is built from it.
		traceAuditSeriesData();
		
		lineGraph.setGraphData(new FixedViolationsLineGraphData(getAuditSeries()));

		// Create the graphControlsPanel
		Composite controlBar = getWidgetFactory().createComposite(controlArea, SWT.NONE);
		controlBar.setLayout(new GridLayout());
		// The kind "line" must match the descriptor kind below, so the grid state is stored as
		// "line.showGrid".
		createShowGridCheckbox(controlBar, "line", lineGraph);
		
		graphDescriptorList.add(new AbstractAuditSeriesPresentationPage.GraphDescriptor("line", "Line", lineGraph, controlBar));
	}

	protected void createTableGraph(Composite graphRegion, Composite controlArea, ArrayList graphDescriptorList)
	{
		// Create the table graph
		Composite tablePanel = getWidgetFactory().createComposite(graphRegion, SWT.NONE);
		GridLayout tableLayout = new GridLayout();
		tableLayout.marginHeight = 0;
		tableLayout.marginWidth = 0;
		tablePanel.setLayout(tableLayout);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the table
		tableGraph = getWidgetFactory().createTable(tablePanel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableGraph.setHeaderVisible(true);
		tableGraph.setLinesVisible(true);
		tableGraph.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Add columns to the table
		TableColumn column = new TableColumn(tableGraph, SWT.NONE);
		column.setText("Audit Date");
		column.setWidth(220);

		// The column order Total, High, Medium, Low matches the order of the int array that
		// computeTableCounts builds for each row.
		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText("Total");
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		// Severity headers are looked up from SEVERITY_LABELS by the same severity constants used
		// to count violations.
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY]);
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY]);
		column.setWidth(64);

		column = new TableColumn(tableGraph, SWT.RIGHT);
		column.setText(AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY]);
		column.setWidth(64);

		tableGraphViewer = new TableViewer(tableGraph);

		ViolationCountLabelProvider labelProvider = new ViolationCountLabelProvider();
		tableGraphViewer.setLabelProvider(labelProvider);
		TableGraphContentProvider contentProvider = new TableGraphContentProvider();
		tableGraphViewer.setContentProvider(contentProvider);
		// The counts must be built before setInput, because the content provider hands back this
		// field as the rows.
		computeTableCounts();
		tableGraphViewer.setInput(this);

		// Add the table descriptor
		graphDescriptorList.add(new AbstractAuditSeriesPresentationPage.GraphDescriptor("table", "Table", tablePanel, null));
	}

	/**
	 * The provider ignores the input element and returns the enclosing page's tableCounts, so
	 * refreshes depend on that field being recomputed.
	 */
	public class TableGraphContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			return tableCounts;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	private Table tableGraph;
	private TableViewer tableGraphViewer;
	private ViolationCount[] tableCounts;

	private void computeTableCounts()
	{
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
		int setCount = violationSets.length;

		// Build the list of violation counts
		tableCounts = new ViolationCount[setCount - 1];
		// The previous values are seeded from set 0, and the loop compares each later set with the
		// one before it.
		int previousTotal = violationSets[0].getViolationCount();
		int previousHigh = violationSets[0].getViolationCount(AuditRule.HIGH_SEVERITY);
		int previousMedium = violationSets[0].getViolationCount(AuditRule.MEDIUM_SEVERITY);
		int previousLow = violationSets[0].getViolationCount(AuditRule.LOW_SEVERITY);

		// All sets except the first
		for (int i = 1; i < setCount; i++)
		{
			// Get the set being processed
			AuditViolationSet violationSet = violationSets[i];

			// Compute the deltas from the previous data set
			int currentTotal = violationSet.getViolationCount();
			int currentHigh = violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
			int currentMedium = violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
			int currentLow = violationSet.getViolationCount(AuditRule.LOW_SEVERITY);

			// Get the row label
			String date = dateFormat.format(violationSet.getStartTime().getTime());

			// Values are previous minus current, so a drop counts as fixed. A total going from 12
			// to 9 gives 3, while a rise from 9 to 11 gives -2.
			tableCounts[i - 1] = new ViolationCount(
				date,
				new int[] { previousTotal - currentTotal, previousHigh - currentHigh, previousMedium - currentMedium, previousLow - currentLow });

			// The current counts become the baseline for the next set.
			previousTotal = currentTotal;
			previousHigh = currentHigh;
			previousMedium = currentMedium;
			previousLow = currentLow;
		}
	}
}
