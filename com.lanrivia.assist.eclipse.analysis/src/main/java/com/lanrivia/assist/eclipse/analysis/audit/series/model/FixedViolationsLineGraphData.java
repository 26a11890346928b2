/*
 * Plots, per severity, how many violations disappeared between consecutive violation sets of a
 * series. During the superclass constructor, getViolationCounts(AuditSeries) takes the severity
 * counts, turns each line into differences between neighbouring sets and lifts all lines by the
 * most negative difference, kept in offset. The dependent labels, tooltips and getXAxis add offset
 * back so readers see real differences, with the zero line placed where the shifted values cross
 * it.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import java.text.DateFormat;

/**
 * This class allows a LineGraph to display an Audit Series split into several
 * lines by severity, computed differently from total series.
 * <p>
 * This implementation reports the number of violations fixed for each severity,
 * not the total number of violations.
 */
public class FixedViolationsLineGraphData extends AuditSeriesLineGraphData {
    /**
     * Zero or the smallest delta found; set from within the superclass constructor and not reset
     * afterwards, since there is no initializer.
     */
    private int offset;

    /**
     * Constructor for FixedViolationsLineGraphData.
     * 
     * @param series
     */
    public FixedViolationsLineGraphData(AuditSeries series) {
        super(series);
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getDependentVariableTitle()
     */
    public String getDependentVariableTitle() {
        return "Number of Fixed Violations";
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getIndependentVariableLabels()
     */
    public String[] getIndependentVariableLabels() {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        AuditViolationSet[] sets = getAuditSeries().getViolationSets();
        // One label per pair of neighbouring sets, dated by the later one; a series with a single
        // set yields no labels.
        int count = sets.length - 1;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = formatter.format(sets[i + 1].getStartTime().getTime());
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getDependentVariableLabels()
     */
    public String[] getDependentVariableLabels() {
        int valueIncrement = getValueIncrement();
        int valueCount = getReportedMaximum() / valueIncrement + 1;
        String[] labels = new String[valueCount];
        int value = 0;
        for (int i = 0; i < valueCount; i++) {
            // For example offset -2 and step 5 give labels -2, 3, 8 and so on.
            labels[i] = Integer.toString(value + offset);
            value += valueIncrement;
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.LineGraphData#getValueToolTips()
     */
    public String[][] getValueToolTips() {
        ViolationCount[] violationCounts = getViolationCounts();
        int columnCount = violationCounts.length;
        String[][] values = new String[columnCount][];
        for (int i = 0; i < columnCount; i++) {
            int[] row = violationCounts[i].getCounts();
            int rowCount = row.length;
            values[i] = new String[rowCount];
            for (int j = 0; j < rowCount; j++) {
                // Undoes the shift to show each real difference.
                values[i][j] = Integer.toString(row[j] + offset);
            }
        }
        return values;
    }

    public double getXAxis() {
        int maximum = getReportedMaximum();
        if (maximum == 0) {
            return Double.NaN;
        }
        // Zero line as a fraction of the axis: offset -2 over maximum 10 gives 0.2.
        return (double) -offset / maximum;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData#getViolationCounts(AuditSeries)
     */
    protected ViolationCount[] getViolationCounts(AuditSeries series) {
        ViolationCount[] violationCounts = series.getViolationCountsBySeverity(true);
        int size = violationCounts.length;
        ViolationCount[] deltas = new ViolationCount[size];
        this.offset = 0;
        for (int i = 0; i < size; i++) {
            deltas[i] = computeDelta(violationCounts[i]);
            // offset becomes the minimum of 0 and every delta across all severities.
            offset = computeOffset(deltas[i], offset);
        }
        if (offset < 0) {
            for (int i = 0; i < size; i++) {
                // Lifts every value by -offset in place, so the most negative delta becomes 0 and
                // the superclass maximum is computed from non-negative counts only.
                offsetValues(deltas[i], offset);
            }
        }
        return deltas;
    }

    private ViolationCount computeDelta(ViolationCount counts) {
        int[] values = counts.getCounts();
        // Math.max turns an empty counts array into an empty delta array instead of a negative
        // size.
        int deltaSize = Math.max(values.length - 1, 0);
        int[] deltas = new int[deltaSize];
        for (int i = 0; i < deltaSize; i++) {
            // Earlier minus later: 12 then 9 gives 3 fixed, and a rise gives a negative delta.
            deltas[i] = values[i] - values[i + 1];
        }
        return new ViolationCount(counts.getName(), deltas);
    }

    private int computeOffset(ViolationCount counts, int offset) {
        int[] values = counts.getCounts();
        int n = values.length;
        for (int i = 0; i < n; i++) {
            offset = Math.min(offset, values[i]);
        }
        return offset;
    }

    private void offsetValues(ViolationCount counts, int offset) {
        int[] values = counts.getCounts();
        int n = values.length;
        for (int i = 0; i < n; i++) {
            values[i] -= offset;
        }
    }
}
