package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.LineGraphData;

import java.text.DateFormat;

/**
 * This class provides an abstract base class which allows a LineGraph to
 * display an AuditSeries. Concrete subclasses need to override the
 * getViolationCounts(AuditSeries) method.
 */
public abstract class AuditSeriesLineGraphData implements LineGraphData {
    /**
     * One line per ViolationCount, one point per violation set. Subclasses choose the counts by
     * overriding getViolationCounts(AuditSeries).
     */
    private AuditSeries series;

    private ViolationCount[] violationCounts;

    // Data Scaling
    private int maxViolations;

    private int reportedMaximum;

    private int valueIncrement;

    /**
     * Constructor for AuditSeriesLineGraphData.
     * 
     * @param series
     */
    public AuditSeriesLineGraphData(AuditSeries series) {
        this.series = series;
        // The overridable getViolationCounts runs here, before any subclass constructor body or
        // field initializer. An override may rely only on its argument and on fields it assigns
        // itself.
        violationCounts = getViolationCounts(series);
        // Lines are not stacked, so the scale needs only the largest single count.
        maxViolations = getMaximumViolationCount(violationCounts);
        reportedMaximum = maxViolations;
        valueIncrement = 1;
    }

    /**
     * Returns the auditSeries.
     * 
     * @return AuditSeries
     */
    public AuditSeries getAuditSeries() {
        return series;
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getGraphTitle()
     */
    public String getGraphTitle() {
        return series.getName();
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getIndependentVariableTitle()
     */
    public String getIndependentVariableTitle() {
        return "Date";
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getDependentVariableTitle()
     */
    public String getDependentVariableTitle() {
        return "Violation Count";
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getIndependentVariableLabels()
     */
    public String[] getIndependentVariableLabels() {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        AuditViolationSet[] sets = series.getViolationSets();
        int count = sets.length;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = formatter.format(sets[i].getStartTime().getTime());
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#scaleValuesToCount(int)
     */
    public void scaleValuesToCount(int desiredDependentValueCount) {
        // N labels span N-1 intervals. With 0, 1 or 2 requested labels, one step covers the whole
        // range.
        int bucketCount = Math.max(desiredDependentValueCount - 1, 1);
        if (bucketCount == 1) {
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }

        // Rounding-up division: 23 over 4 buckets gives 6, so the step becomes 10 and the axis
        // ends at 30.
        int bucketSize = (maxViolations + bucketCount - 1) / bucketCount;
        if (bucketSize <= 1) {
            valueIncrement = 1;
        } else if (bucketSize <= 2) {
            valueIncrement = 2;
        } else if (bucketSize <= 5) {
            valueIncrement = 5;
        } else {
            valueIncrement = ceiling(bucketSize, 10);
        }

        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getDependentVariableLabels()
     */
    public String[] getDependentVariableLabels() {
        // The count includes 0. An axis of 30 with a step of 10 gives 0, 10, 20, 30.
        int valueCount = reportedMaximum / valueIncrement + 1;
        String[] labels = new String[valueCount];
        int value = 0;
        for (int i = 0; i < valueCount; i++) {
            labels[i] = Integer.toString(value);
            value += valueIncrement;
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getLineLabels()
     */
    public String[] getLineLabels() {
        int columnCount = violationCounts.length;
        String[] labels = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            labels[i] = violationCounts[i].getName();
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getValues()
     */
    public double[][] getValues() {
        // Values are indexed [line][set] and normalised against the axis end, so a count of 7 on
        // an axis of 10 plots at 0.7.
        int columnCount = violationCounts.length;
        double[][] values = new double[columnCount][];
        for (int i = 0; i < columnCount; i++) {
            int[] row = violationCounts[i].getCounts();
            int rowCount = row.length;
            values[i] = new double[rowCount];
            for (int j = 0; j < rowCount; j++) {
                values[i][j] = (double) row[j] / reportedMaximum;
            }
        }
        return values;
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getValueToolTips()
     */
    public String[][] getValueToolTips() {
        // Tooltips carry the raw counts that getValues scales.
        int columnCount = violationCounts.length;
        String[][] values = new String[columnCount][];
        for (int i = 0; i < columnCount; i++) {
            int[] row = violationCounts[i].getCounts();
            int rowCount = row.length;
            values[i] = new String[rowCount];
            for (int j = 0; j < rowCount; j++) {
                values[i][j] = Integer.toString(row[j]);
            }
        }
        return values;
    }

    /**
     * The base counts are never shifted. Subclasses that shift values return the fraction of the
     * scale where real zero sits.
     */
    public double getXAxis() {
        return Double.NaN;
    }

    /**
     * Get the violation counts for this series. This method must be overridden
     * by concrete subclasses.
     * 
     * @param series
     */
    protected abstract ViolationCount[] getViolationCounts(AuditSeries series);

    /**
     * Calculate the largest single count found on any line in any violation
     * set. This method may be overridden by concrete subclasses.
     * 
     * @param violationCounts the violation counts by line/set
     * @return the largest count on a single line in a single set
     */
    protected int getMaximumViolationCount(ViolationCount[] violationCounts) {
        // Starting at 0 means an empty array, or only negative counts, yield 0.
        int max = 0;
        for (int i = 0; i < violationCounts.length; i++) {
            int[] row = violationCounts[i].getCounts();
            for (int j = 0; j < row.length; j++) {
                max = Math.max(max, row[j]);
            }
        }
        return max;
    }

    /**
     * Return the violation counts
     */
    protected ViolationCount[] getViolationCounts() {
        // This returns the field itself, the array computed once in the constructor.
        return violationCounts;
    }

    protected int getMaxViolations() {
        return maxViolations;
    }

    protected int getReportedMaximum() {
        return reportedMaximum;
    }

    protected int getValueIncrement() {
        return valueIncrement;
    }

    /**
     * Calculate the smallest multiple of *base* that is not less than
     * *value*. If *value* is an exact multiple of *base*, return value.
     * 
     * @param value the value to round
     * @param base the multiple to round to
     * @return the ceiling
     */
    protected int ceiling(int value, int base) {
        // The base must be non-zero. For example, ceiling(14, 10) is 20.
        if (value % base == 0) {
            return value;
        } else {
            return (value / base + 1) * base;
        }
    }
}
