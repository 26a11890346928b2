/*
 * Draws a gridded column graph of type counts per field count, fed by the sparse integer array of
 * a field-size detail. The graph is created in createControl, while data only flows in through
 * setDetail, which rebuilds the graph data when the graph already exists; a detail given before
 * the control is built is not passed to the graph until setDetail runs again.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByFieldSizeDetail;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer;
import com.lanrivia.assist.eclipse.core.ui.model.SparseArrayBasedBarGraphData;
import com.lanrivia.assist.eclipse.core.ui.widget.ColumnGraph;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;
import com.lanrivia.swt.graph.data.BarGraphData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

	public class TypeCountByFieldSizeDetailViewer implements MetricResultDetailViewer {
		protected TypeCountByFieldSizeDetail detail;
		protected ColumnGraph graph;
		
		public void setDetail(MetricResultDetail newDetail) {
			detail = (TypeCountByFieldSizeDetail)newDetail;
			
			// A null graph means createControl has not run yet, so only the detail is kept.
			if (graph != null)
				graph.setGraphData(getBarGraphData());
		}
		public Control createControl(Composite parent) {
			graph = new ColumnGraph(parent, SWT.NONE);
			graph.setShowsGrid(true);
			graph.setDefaultBarColor(ColorHelper.getBarColor());
			
			return graph;
		}
		protected BarGraphData getBarGraphData() {
			return new TypeCountByFieldSizeData(detail.getData());
		}
		public static class TypeCountByFieldSizeData extends SparseArrayBasedBarGraphData {
			public TypeCountByFieldSizeData(SparseIntegerArray array) {
				super(array);
			}
			/**
			 * Null here means no title text is supplied for the graph.
			 */
			public String getGraphTitle() {
				return null;
			}
			public String getBarTitle() {
				return "Field Count";
			}
			public String getValueTitle() {
				return "Type Count";
			}
			protected int getDefaultLowValue() {
				return 0;
			}
		}
	}
