package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.LineGraphData;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The ViolationsByProjectLineGraphData is a LineGraphData&lt;Date,Project&gt;
 * implementation that plots audit violations for a particular AuditSeries on
 * the y axis by date for audit sets contained within.  Lines correspond to
 * each project.
 */
public class ViolationsByProjectLineGraphData implements LineGraphData {
	/**
	 * The scaled maximum number of violations, used to scale values to the
	 * range <code>[0,1]</code>.
	 */
	private int reportedMaximum;
	/**
	 * The violation counts to be plotted.
	 */
	private ViolationCount[] violationCounts;
	/**
	 * The maximum number of violations for any set or project.  This number
	 * is not scaled.
	 */
	private int maxViolations;
	/**
	 * The audit series that is displayed in the graph.
	 */
	private AuditSeries series;
	/**
	 * The y value increment.  Y value increments are always round numbers like
	 * <code>1,2,5,10,20,50,100,etc.</code>.
	 */
	private int valueIncrement;
	
	/**
	 * Creates a ViolationsByProjectLineGraphData.
	 * @param series The audit series to be graphed.
	 */
	public ViolationsByProjectLineGraphData(AuditSeries series) {
		this.series = series;
		// The counts must be built before the maximum is taken from them on the next line.
		this.violationCounts = getViolationCounts(series);
		this.maxViolations = getMaximumViolationCount(this.violationCounts);
		// Until scaleValuesToCount runs, values are divided by the raw maximum and labels step by
		// 1, giving maxViolations + 1 labels.
		this.reportedMaximum = maxViolations;  // Default is no scaling
		this.valueIncrement = 1;
	}
	
	/** @see com.lanrivia.swt.graph.data.LineGraphData#getGraphTitle() */
	public String getGraphTitle() {
		return series.getName();
	}
	
	/**
	 * @see com.lanrivia.swt.graph.data.LineGraphData#getIndependentVariableTitle()
	 */
	public String getIndependentVariableTitle() {
		return "Date";
	}

	public String getDependentVariableTitle() {
		return "Violation Count";
	}

	public String[] getIndependentVariableLabels() {
		final DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
		final AuditViolationSet[] sets = series.getViolationSets();
		final int count = sets.length;
		final String[] labels = new String[count];
		
		for (int i = 0; i < count; i++) {
			// One label per violation set, in series order; each line's counts use the same set
			// index, so label i matches column i of getValues.
			labels[i] = formatter.format(sets[i].getStartTime().getTime());
		}
		
		return labels;
	}

	/**
	 * @see com.lanrivia.swt.graph.data.LineGraphData#scaleValuesToCount(int)
	 */
	public void scaleValuesToCount(int desiredDependentValueCount) {
		// The number of violation intervals we need, go back one since the 
		// y axis always includes 0, which is at position 0
		final int bucketCount = Math.max(desiredDependentValueCount - 1, 1);
		
		// With one interval the axis shows only 0 and the maximum; the increment stays at least 1
		// so the label count never divides by zero when there are no violations.
		if (bucketCount == 1) {
			// Special case
			valueIncrement = Math.max(1, maxViolations);
			reportedMaximum = maxViolations;
			return;
		}

		// Determine the smallest bucket size that will cover every value.
		// (x + bucketCount - 1) / bucketCount is an integer division that 
		// always rounds up.
		final int bucketSize = (maxViolations + bucketCount - 1) / bucketCount;
		
		// Example: 6 desired values give 5 buckets; a maximum of 37 gives bucket size (37 + 4) / 5
		// = 8, which rounds to an increment of 10 and a reported maximum of 40.
		if (bucketSize <= 1) {
			valueIncrement = 1;
		} else if (bucketSize <= 2) {
			valueIncrement = 2;
		} else if (bucketSize <= 5) {
			valueIncrement = 5;
		} else {
			// Sizes above 5 round up to a multiple of 10, so 23 becomes 30.
			valueIncrement = Math.max(1, ceiling(bucketSize, 10));
		}
		
		// This is a multiple of the increment, so the label count divides exactly and the top
		// label equals this maximum.
		reportedMaximum = ceiling(maxViolations, valueIncrement);
	}
	
	public String[] getDependentVariableLabels() {
		// Number of tick marks + include 0
		final int valueCount = (reportedMaximum / valueIncrement) + 1;
		final String[] labels = new String[valueCount];
		int value = 0;
		
		for (int i = 0; i < valueCount; i++) {
			labels[i] = Integer.toString(value);
			value += valueIncrement;
		}
		
		return labels;
	}
	
	public String[] getLineLabels() {
		final int lineCount = violationCounts.length;
		final String[] labels = new String[lineCount];
		
		for (int i = 0; i < lineCount; i++) {
			labels[i] = violationCounts[i].getName();
		}
		
		return labels;
	}

	/**
	 * Rows are projects in name order and columns are violation sets; each count is a fraction of
	 * reportedMaximum, so 37 of 40 plots at 0.925.
	 */
	public double[][] getValues() {
		final int columnCount = violationCounts.length;
		final double[][] values = new double[columnCount][];
		
		for (int i = 0; i < columnCount; i++) {
			final int[] row = violationCounts[i].getCounts();
			int rowCount = row.length;
			values[i] = new double[rowCount];
			
			for (int j = 0; j < rowCount; j++) {
				values[i][j] = ((double) row[j]) / reportedMaximum;
			}
		}
		
		return values;
	}
	
	public String[][] getValueToolTips() {
		final int columnCount = violationCounts.length;
		final String[][] values = new String[columnCount][];

		for (int i = 0; i < columnCount; i++) {
			final int[] row = violationCounts[i].getCounts();
			final int rowCount = row.length;
			values[i] = new String[rowCount];
			
			for (int j = 0; j < rowCount; j++) {
				// Tooltips show the unscaled count, not the plotted fraction.
				values[i][j] = Integer.toString(row[j]);
			}
		}
		
		return values;
	}

	/**
	 * @see com.lanrivia.swt.graph.data.LineGraphData#getXAxis()
	 */
	public double getXAxis() {
		// No x axis is drawn
		return Double.NaN;
	}

	/**
	 * Returns the violation counts to be graphed.
	 * @return The violation counts.
	 */
	protected ViolationCount[] getViolationCounts(AuditSeries series) {
		// Keyed by IProject; the map has no order, so the keys are sorted by name below.
		final HashMap projectMap = new HashMap();
		final AuditViolationSet[] violationSets = series.getViolationSets();
		final int setCount = violationSets.length;
		
		for (int i = 0; i < setCount; i++) {
			final AuditViolation[] violations = violationSets[i].getViolations();
			
			for (int j = 0; j < violations.length; j++) {
				IResource resource = violations[j].getResource();
				
				// Violations with no resource belong to no project and are not counted.
				if (resource != null) {
					IProject project = resource.getProject();
					ViolationCount count = (ViolationCount) projectMap.get(project);
					
					if (count == null) {
						// Sized to the set count so a project first seen in a later set keeps 0
						// for the earlier sets.
						count = new ViolationCount(project.getName(), new int[setCount]);
						projectMap.put(project, count);
					}
					
					count.getCounts()[i] = count.getCounts()[i] + 1;
				}
			}
		}
		
		IProject[] projects = (IProject[]) projectMap.keySet().toArray(new IProject[projectMap.size()]);
		
		// Sorting by name gives the lines the same order on every call.
		Arrays.sort(projects, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((IProject) o1).getName().compareTo(
						((IProject) o2).getName());
			}
		});
		
		final int projectCount = projects.length;
		final ViolationCount[] counts = new ViolationCount[projectCount];

		for (int i = 0; i < projectCount; i++) {
			counts[i] = (ViolationCount) projectMap.get(projects[i]);
		}
		
		return counts;
	}
	
	/**
	 * Returns the maximum violation count on any individual line.
	 * @param violationCounts The violation counts of all lines.
	 * @return The maximum violation count on any individual line.
	 */
	protected int getMaximumViolationCount(ViolationCount[] violationCounts) {
		int max = 0;
		
		// An empty array, or only zero counts, gives 0.
		for (int i = 0; i < violationCounts.length; i++) {
			final int[] row = violationCounts[i].getCounts();
			
			for (int j = 0; j < row.length; j++) {
				max = Math.max(max, row[j]);
			}
		}
		
		return max;
	}
	
	/**
	 * Returns the ceiling that divides evenly into the ceiling's whole.
	 * <code>
	 * ceiling(5, 10) -> 10
	 * ceiling(15, 5) -> 15
	 * ceiling(14, 5) -> 15
	 * </code>
	 * @param value The value that must fit under the ceiling.
	 * @param base The value by which the ceiling must be divided.
	 * @return The new ceiling.
	 */
	protected int ceiling(int value, int base) {
		// base must be nonzero; callers pass 10 or an increment of at least 1. Example:
		// ceiling(37, 10) gives 40.
		if (value % base == 0) {
			// The number fits perfectly under the existing base
			return value;
		} 
		
		// We need to take the next factor up from the existing base
		return (value / base + 1) * base;	
	}
}
