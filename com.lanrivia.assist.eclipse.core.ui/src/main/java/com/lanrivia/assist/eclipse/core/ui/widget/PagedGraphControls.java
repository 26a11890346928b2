/*
 * Shows a graph's data with previous and next buttons and a page label between them. The graph and
 * the data may be set in either order; whichever comes second pushes the data into the graph. Each
 * button moves paged data by one page and then sets the same data again, which refreshes both the
 * graph and the controls.
 */
package com.lanrivia.assist.eclipse.core.ui.widget;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.Graph;
import com.lanrivia.swt.graph.data.PagedGraphData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Previous and next buttons that page a graph through its paged graph data. Data that is not
 * paged is shown as it is, with the buttons disabled.
 */
public class PagedGraphControls extends Composite
{
	private final Button previousButton;
	private final Button nextButton;
	private final Label pageLabel;
	private Graph graph;
	private Object graphData;

	public PagedGraphControls(Composite parent, int style)
	{
		super(parent, style);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		setLayout(layout);
		previousButton = new Button(this, SWT.PUSH);
		previousButton.setText("<");
		pageLabel = new Label(this, SWT.CENTER);
		pageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nextButton = new Button(this, SWT.PUSH);
		nextButton.setText(">");
		previousButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				turnPage(-1);
			}
		});
		nextButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				turnPage(1);
			}
		});
		// Starts with no pages, so both buttons are disabled and the label is empty.
		update(0, 0);
	}

	/**
	 * Sets the graph that shows the pages.
	 */
	public void setGraphControl(Graph graph)
	{
		this.graph = graph;
		// Data set before the graph is passed on now, so the graph does not stay empty.
		if (graphData != null)
			setGraphData(graphData);
	}

	public void setGraphData(Object graphData)
	{
		this.graphData = graphData;
		if (graph != null)
			graph.setGraphData(graphData);
		if (graphData instanceof PagedGraphData) {
			PagedGraphData paged = (PagedGraphData) graphData;
			update(paged.getCurrentPage(), paged.getPageCount());
		} else {
			update(0, 0);
		}
	}

	private void turnPage(int delta)
	{
		if (!(graphData instanceof PagedGraphData))
			return;
		PagedGraphData paged = (PagedGraphData) graphData;
		// The only bound on the page here is that update disables the buttons at the first and
		// last page.
		paged.setCurrentPage(paged.getCurrentPage() + delta);
		setGraphData(graphData);
	}

	private void update(int page, int count)
	{
		// Pages are zero-based. With page 2 and count 3, previous is enabled, next is disabled (2
		// < 2 fails), and the label reads "Page 3 of 3".
		previousButton.setEnabled(count > 0 && page > 0);
		nextButton.setEnabled(count > 0 && page < count - 1);
		pageLabel.setText(count == 0 ? "" : "Page " + (page + 1) + " of " + count);
	}
}
