package com.lanrivia.assist.eclipse.analysis.metrics.detail;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;

/**
 * Abstract base class for the concrete <code>MetricResultDetail</code> classes.
 */
public abstract class AbstractResultDetail implements MetricResultDetail {
	// --- Protected Members --- //
	protected String name;

	/**
	 * Constructs an AbstractResultDetail object and assigns it a name.
	 *
	 * @param name, the name of this detail
	 */
	public AbstractResultDetail(String name) {
		super();
		// The name is stored as given; null is not rejected here.
		this.name = name;
	}

	/**
	 * Returns the name associated with this detail.
	 *
	 * @return String, the name associated with this detail
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Does nothing.
	 * <p>
	 * Subclasses should override this method if they wish to support the ability
	 * to write themselves onto a metric result writer.
	 *
	 * @param writer, the writer on which to write this detail
	 * @param parent, the parent object
	 */
	public void writeOn(MetricResultWriter writer, Object parent) {
		// Default for detail types that the MetricsExporter writes from their getters instead of
		// through writeOn.
		;
	}
}
