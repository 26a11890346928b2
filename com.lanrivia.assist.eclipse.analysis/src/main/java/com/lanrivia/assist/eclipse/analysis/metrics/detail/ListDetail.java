package com.lanrivia.assist.eclipse.analysis.metrics.detail;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;

/**
 * Concrete metric detail that should be displayed by UI as a list.
 * The members of the list are open to interpretation by the UI,
 * but are intended to be a flat representation of details.
 */
public class ListDetail extends AbstractResultDetail {
	// --- Protected Members --- //
	protected String[] list;
	
	///////////////////////////////////////////////////////////////////////////
	
	public ListDetail( String name, String[] list) {
		super(name);
		// The array is kept as given, and getList returns that same array.
		this.list = list;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public String[] getList() {
		// writeOn writes nothing; the MetricsExporter exports this detail itself as a listDetail
		// element.
		return this.list;
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public void writeOn(MetricResultWriter writer, Object parent) {
		
	}
	
}
