package com.lanrivia.assist.eclipse.analysis.metrics.detail;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;

/**
 * This class is a MetricResultDetail that can be used to display the results
 * of metrics that compute some aggregate value.  For example, in showing statistics
 * on complexity items.
 */
public class PercentageDetail extends AbstractResultDetail {
	// --- Protected Members --- //
	protected String[] names;
	protected double[] values;
	protected double[] percentages;
	
	// --- Constructors --- //
	
	/**
	 * PercentageDetail constructor.
	 *
	 * @param name, the name assigned to the given detail.  Used by the UI as a label
	 * for showing the details
	 */
	public PercentageDetail(String name) {
		// percentages stays null until getPercentages first computes it.
		super(name);
		this.names = new String[0];
		this.values = new double[0];
	}

	// --- Public Methods --- //

	/**
	 * Add a value-and-name pair to this detail.
	 */
	public void addValue(String name, int value) {
		addValue(name, (double)value);
	}

	/**
	 * Add a value-and-name pair to this detail.
	 */
	public void addValue(String name, double value) {
		// Expand the arrays to fit the additional value
		int nameCount = names.length;
		// Each add copies both arrays into ones a slot longer, so names and values stay parallel
		// and equal in length.
		String[] newNames = new String[nameCount + 1];
		System.arraycopy(names, 0, newNames, 0, nameCount);
		newNames[nameCount] = name;
		int valueCount = values.length;
		double[] newValues = new double[valueCount + 1];
		System.arraycopy(values, 0, newValues, 0, valueCount);
		newValues[valueCount] = value;
		
		// Set the specified name and value
		this.names = newNames;
		this.values = newValues;
		// Drops the cached percentages so the next getPercentages call includes the new value.
		this.percentages = null;
	}

	/**
	 * Returns the names associated with this detail.
	 */
	public String[] getNames() {
		return this.names;
	}

	/**
	 * Returns the values associated with this detail.
	 */
	public double[] getValues() {
		return this.values;
	}

	/**
	 * Returns a table of percentages corresponding to the values in this detail.
	 */
	public double[] getPercentages() {
		if (this.percentages == null) {
			// Determine the total value
			double total = 0;
			for (int i = 0; i < this.values.length; ++i) {
				total += this.values[i];
			}
			
			// Compute the percentages
			this.percentages = new double[this.values.length];
			// With a total of zero or less, every entry stays 0.0. Results are fractions, not
			// times 100: values 1 and 3 give 0.25 and 0.75.
			if (total > 0) {
				for (int i = 0; i < this.percentages.length; ++i) {
					this.percentages[i] = this.values[i] / total;
				}
			}
		}
		
		// The cached array itself is returned, so calls share it until the next addValue.
		return this.percentages;
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param writer, the writer on which to write this detail
	 * @param parent, the node under which the detail is to be stored in the writer
	 */
	public void writeOn(MetricResultWriter writer, Object parent) {
		
	}

}
