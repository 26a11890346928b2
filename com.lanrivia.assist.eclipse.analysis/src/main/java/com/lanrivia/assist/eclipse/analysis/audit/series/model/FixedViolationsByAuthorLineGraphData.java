/*
 * Plots, for each author, how many violations went away between consecutive violation sets of the
 * series. getViolationCounts(AuditSeries), run from the superclass constructor, counts violations
 * by author, replaces each line with its differences, and shifts everything up by the most
 * negative difference so stored values are non-negative. That shift is kept in offset, which the
 * value labels, tooltips and getXAxis add back to show real differences and place the zero line.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByAuthorCounter;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import java.text.DateFormat;

/**
 * This class allows a LineGraph to display an Audit Series split into several
 * lines by author, computed differently from total series.
 * <p>
 * This implementation reports the number of violations fixed by each author,
 * not the number of violations attributed to each.
 */
public class FixedViolationsByAuthorLineGraphData extends AuditSeriesLineGraphData {
    // Data Scaling
    private int offset;

    /**
     * Constructor for FixedViolationsByAuthorLineGraphData.
     * 
     * @param series
     */
    public FixedViolationsByAuthorLineGraphData(AuditSeries series) {
        // The superclass constructor calls getViolationCounts(AuditSeries), which sets offset and
        // computes the deltas before this constructor body runs.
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
        // Deltas pair set i with set i+1, so labels are one fewer than sets and carry the later
        // set's date.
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
            // Shifts labels back to true values: offset -4 and step 2 give -4, -2, 0, 2 and so on.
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
                // Shows the real difference by undoing the shift.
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
        // Height of the zero line as a fraction of the axis maximum: offset -4 over maximum 10
        // gives 0.4; NaN when the maximum is 0.
        return (double) -offset / maximum;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData#getViolationCounts(AuditSeries)
     */
    protected ViolationCount[] getViolationCounts(AuditSeries series) {
        ViolationCount[] violationCounts = new ViolationsByAuthorCounter(series).getCountsByAuthor();
        int size = violationCounts.length;
        ViolationCount[] deltas = new ViolationCount[size];
        // Reset before scanning; the field has no initializer, so the value set here during the
        // superclass constructor is kept.
        this.offset = 0;
        for (int i = 0; i < size; i++) {
            deltas[i] = computeDelta(violationCounts[i]);
            // Keeps the smallest of 0 and every delta of every author.
            offset = computeOffset(deltas[i], offset);
        }
        if (offset < 0) {
            for (int i = 0; i < size; i++) {
                // Subtracting a negative offset lifts all values so the lowest becomes 0; the
                // arrays from getCounts are modified in place.
                offsetValues(deltas[i], offset);
            }
        }
        return deltas;
    }

    private ViolationCount computeDelta(ViolationCount counts) {
        int[] values = counts.getCounts();
        int deltaSize = values.length - 1;
        int[] deltas = new int[deltaSize];
        for (int i = 0; i < deltaSize; i++) {
            // Earlier count minus later count, so going from 8 to 5 gives 3 fixed; each author
            // line needs at least one count.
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
