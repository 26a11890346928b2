/*
 * Shows a method-count-by-parameter-size detail as a column graph with a grid and the common bar
 * colour. setDetail stores the detail and, once the graph exists, wraps its sparse integer data in
 * a bar-graph data object that supplies axis titles and no graph title.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.MethodCountByParameterSizeDetail;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer;
import com.lanrivia.assist.eclipse.core.ui.model.SparseArrayBasedBarGraphData;
import com.lanrivia.assist.eclipse.core.ui.widget.ColumnGraph;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;
import com.lanrivia.swt.graph.data.BarGraphData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MethodCountByParameterSizeDetailViewer implements MetricResultDetailViewer {

	protected MethodCountByParameterSizeDetail detail;

	protected ColumnGraph graph;

	public MethodCountByParameterSizeDetailViewer() {
		super();
	}

	public void setDetail(MetricResultDetail detail) {
		this.detail = (MethodCountByParameterSizeDetail)detail;
		// createControl never feeds the graph, so data appears only when setDetail runs after the
		// graph exists; before that, only the detail is kept.
		if (graph != null) graph.setGraphData(getBarGraphData());
	}

	public Control createControl(Composite parent) {
		graph = new ColumnGraph(parent, SWT.NONE);
		graph.setShowsGrid(true);
		graph.setDefaultBarColor(ColorHelper.getBarColor());
		return graph;
	}
		
	protected BarGraphData getBarGraphData() {
		return new MethodCountByParameterSizeData(detail.getData());
	}

	public static class MethodCountByParameterSizeData extends SparseArrayBasedBarGraphData {

		public MethodCountByParameterSizeData(SparseIntegerArray array) {
			super(array);
		}

		public String getGraphTitle() {
			return null;
		}
	
		public String getBarTitle() {
			return "Parameter Count";
		}
	
		public String getValueTitle() {
			return "Method Count";
		}

		/**
		 * Supplies 0 as the default low value to the base class.
		 */
		protected int getDefaultLowValue() {
			return 0;
		}
	}

}
