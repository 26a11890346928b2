/*
 * Shows a percentage detail as a circle graph with values drawn on the wedges. createControl
 * installs a twelve-colour starting palette. setDetail replaces that palette with the ColorHelper
 * set matching the detail's names and feeds a data object that reads labels and values straight
 * from the current detail.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricResultDetailViewer;
import com.lanrivia.assist.eclipse.core.ui.widget.CircleGraph;
import com.lanrivia.swt.graph.data.CircleGraphData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PercentageDetailViewer implements MetricResultDetailViewer {

	protected PercentageDetail percentages;

	protected CircleGraph graph;

	public PercentageDetailViewer() {
		super();
	}

	public void setDetail(MetricResultDetail detail) {
		this.percentages = (PercentageDetail)detail;
		if (graph != null){
			// Both colours and data follow the new detail; before createControl only the field
			// changes.
			graph.setWedgeColors(ColorHelper.getColorsFor(percentages));
			graph.setGraphData(getCircleGraphData());
		}
	}

	public Control createControl(Composite parent) {
		graph = new CircleGraph(parent, SWT.NONE);
		graph.setShowWedgeValues(true);
		graph.setWedgeColors(new RGB[] {
			new RGB(127, 127, 63),
			new RGB(127, 63, 127),
			new RGB(63, 127, 127),
			new RGB(127, 191, 63),
			new RGB(127, 63, 191),
			new RGB(63, 191, 127),
			new RGB(63, 127, 191),
			new RGB(191, 127, 63),
			new RGB(191, 63, 127),
			new RGB(191, 191, 63),
			new RGB(191, 63, 191),
			new RGB(63, 191, 191)
		});
		return graph;
	}
		
	protected CircleGraphData getCircleGraphData() {
		return new PercentagesData();
	}
	
	/**
	 * Inner class: every call reads the enclosing percentages field, so it reflects whichever
	 * detail was last set.
	 */
	public class PercentagesData implements CircleGraphData {

		public String getGraphTitle() {
			return null;
		}

		public String[] getWedgeLabels() {
			return percentages.getNames();
		}

		public double[] getWedgeValues() {
			return percentages.getPercentages();
		}

		public double getCirclePercentage() {
			return 1.0;
		}
	}

}
