/*
 * Shows fixed violations per author across an audit series, as a line graph and as a table. The
 * table has an Author column and one date column for each violation set except the last. Rows come
 * from an AuthorViolationCounter wrapped in a DeltaViolationCounter. update rebuilds both the
 * graph data and these rows from the current series. Both views are registered as descriptors
 * "line" and "table", and only the line graph has a control bar, which holds the show-grid
 * checkbox.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.counter.AuthorViolationCounter;
import com.lanrivia.assist.eclipse.analysis.audit.counter.DeltaViolationCounter;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.FixedViolationsByAuthorLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.ViolationCountLabelProvider;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
import com.lanrivia.swt.graph.data.LineGraphData;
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

public class FixedViolationsByAuthorGraphPage extends AbstractAuditSeriesPresentationPage
{
	private LineGraph lineGraph;

	public void update()
	{
		// The graph data is rebuilt from the whole series rather than changed in place.
		lineGraph.setGraphData(new FixedViolationsByAuthorLineGraphData(getAuditSeries()));
		computeTableCounts();
		// Setting the input again makes the viewer ask the content provider for elements, which
		// returns the freshly computed tableCounts.
		tableGraphViewer.setInput(this);
	}

	/**
	 * The call order fixes the combo order: "line" is index 0, so it is the default when no kind
	 * is stored.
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
		// Create the graph data
		LineGraphData lineGraphData = new FixedViolationsByAuthorLineGraphData(getAuditSeries());
		// The number of line labels sizes the color and point-painter arrays, so each line gets
		// its own color and marker.
		int lineCount = lineGraphData.getLineLabels().length;

		// Create the line graph
		lineGraph = (LineGraph)getWidgetFactory().adapt(new LineGraph(graphRegion, SWT.NONE));
		lineGraph.setLayoutData(new GridData(GridData.FILL_BOTH));
		lineGraph.setLineRGBs(GraphUtilities.getLineGraphColors(lineCount));
		lineGraph.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
		lineGraph.setLineWidth(2);
		lineGraph.setKeyLocation(4);
		lineGraph.setGraphData(lineGraphData);

		// Create the graphControlsPanel
		Composite controlBar = getWidgetFactory().createComposite(controlArea, SWT.NONE);
		controlBar.setLayout(new GridLayout());
		createShowGridCheckbox(controlBar, "line", lineGraph);
		// "line" matches the kind passed to createShowGridCheckbox, so its grid state is stored as
		// "line.showGrid".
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
		column.setText("Author");
		column.setWidth(220);

		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		AuditViolationSet[] violationSets = getAuditSeries().getViolationSets();
		// With 4 sets there are 3 date columns, headed by the start times of sets 0, 1 and 2. With
		// 0 or 1 sets, Math.max keeps the count at 0 and only the Author column remains.
		int setCount = Math.max(violationSets.length - 1, 0);

		setColumns = new TableColumn[setCount];

		// One column for each violation set but the last
		for (int i = 0; i < setCount; i++)
		{
			setColumns[i] = new TableColumn(tableGraph, SWT.RIGHT);
			String columnName = dateFormat.format(violationSets[i].getStartTime().getTime());
			setColumns[i].setText(columnName);
			setColumns[i].setWidth(120);
		}

		// Add a viewer to the table
		tableGraphViewer = new TableViewer(tableGraph);
		ViolationCountLabelProvider labelProvider = new ViolationCountLabelProvider();
		tableGraphViewer.setLabelProvider(labelProvider);
		TableGraphContentProvider contentProvider = new TableGraphContentProvider();
		tableGraphViewer.setContentProvider(contentProvider);
		// The counts must exist before setInput, because the content provider returns this field
		// directly.
		computeTableCounts();
		tableGraphViewer.setInput(this);

		// Add the table descriptor
		graphDescriptorList.add(new AbstractAuditSeriesPresentationPage.GraphDescriptor("table", "Table", tablePanel, null));
	}

	/**
	 * The provider ignores the input element and returns the enclosing page's current tableCounts
	 * array.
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
	private TableColumn[] setColumns;
	private TableViewer tableGraphViewer;
	private ViolationCount[] tableCounts;

	private void computeTableCounts()
	{
		// Get all author counts for all sets
		AuthorViolationCounter authorViolationCounter = new AuthorViolationCounter(getAuditSeries());
		// Author counts for every set are passed through the delta counter, and its result becomes
		// the table rows.
		DeltaViolationCounter deltaCounter = new DeltaViolationCounter(authorViolationCounter);
		tableCounts = deltaCounter.getViolationCounts();
	}
}
