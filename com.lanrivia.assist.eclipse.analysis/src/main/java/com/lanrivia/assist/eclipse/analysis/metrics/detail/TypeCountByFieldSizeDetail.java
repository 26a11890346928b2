/*
 * Pairs a detail name with a SparseIntegerArray, handed back unchanged by getData; MetricsExporter
 * writes that array as the data attribute of a typeCountByFieldSizeDetail tag.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.detail;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;

public class TypeCountByFieldSizeDetail extends AbstractResultDetail {
	
	protected SparseIntegerArray data;

	// --- Public Methods --- //

	public TypeCountByFieldSizeDetail( String name, SparseIntegerArray data) {
		super(name);
		// The array is shared with the caller rather than copied, so edits made after construction
		// are visible here.
		this.data = data;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public SparseIntegerArray getData() {
		return this.data;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public void writeOn(MetricResultWriter writer, Object parent) {
		
	}
	
}
