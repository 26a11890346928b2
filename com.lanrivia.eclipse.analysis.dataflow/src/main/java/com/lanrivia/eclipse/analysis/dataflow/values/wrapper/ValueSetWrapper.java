package com.lanrivia.eclipse.analysis.dataflow.values.wrapper;

import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;

/**
 * A <code>ValueSetWrapper</code> is the front-end to a reference value set
 * ({@link com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet}).<p>
 *
 */
public abstract class ValueSetWrapper {

	/**
	 * Stored as passed, null included, and handed back unchanged by getValueSet.
	 */
	private ReferenceValueSet valueSet;


	public ValueSetWrapper( ReferenceValueSet valueSet ) {
		this.valueSet = valueSet;
	}


	public ReferenceValueSet getValueSet() {
		return valueSet;
	}

}
