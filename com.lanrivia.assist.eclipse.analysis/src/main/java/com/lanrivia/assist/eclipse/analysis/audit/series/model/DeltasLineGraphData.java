/*
 * Turns the per-line counts of another line graph's data into differences between consecutive
 * violation sets, one point fewer per line than there are sets. The superclass constructor calls
 * getViolationCounts(AuditSeries) before this class's fields are set, so the base data travels
 * through a thread-local filled in holdBaseData and cleared once super returns. Negative deltas
 * are shifted up by the smallest one, recorded as offset; value labels, tooltips and getXAxis add
 * it back to show true values and place the zero line.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

import java.text.DateFormat;

/**
 * This class allows a GraphData to display an Audit Series split into several
 * summary line by different counters, computed differently from source series.
 * <p>
 * This implementation computes the difference between values
 */
public class DeltasLineGraphData extends AuditSeriesLineGraphData {
    private AuditSeriesLineGraphData baseData;
    /**
     * Holds the base data while the super constructor calls getViolationCounts(AuditSeries), which
     * runs before baseData is assigned.
     */
    private static final ThreadLocal<AuditSeriesLineGraphData> constructingBaseData =
        new ThreadLocal<AuditSeriesLineGraphData>();
    // Data Scaling
    private int offset;

    /**
     * Constructor for DeltasLineGraphData.
     * 
     * @param baseData
     */
    public DeltasLineGraphData(AuditSeriesLineGraphData baseData) {
        // holdBaseData runs as the argument expression, so the thread-local is filled before the
        // superclass constructor calls getViolationCounts(AuditSeries).
        super(holdBaseData(baseData));
        constructingBaseData.remove();
        this.baseData = baseData;
    }

    private static AuditSeries holdBaseData(AuditSeriesLineGraphData baseData) {
        constructingBaseData.set(baseData);
        return baseData.getAuditSeries();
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
        // Each delta pairs set i with set i+1, so there is one label fewer, dated by the later
        // set.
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
            // Labels show true delta values: offset -3 and step 5 give -3, 2, 7 and so on.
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
                // Adds back the offset subtracted in getViolationCounts to show the real delta.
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
        // Zero-line position as a fraction of the axis: offset -3 over maximum 10 gives 0.3, and
        // offset 0 puts it at the bottom.
        return (double) -offset / maximum;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData#getViolationCounts(AuditSeries)
     */
    protected ViolationCount[] getViolationCounts(AuditSeries series) {
        // Reads the base data's stored counts through the thread-local, since baseData is still
        // unset while this runs inside the superclass constructor.
        ViolationCount[] violationCounts = constructingBaseData.get().getViolationCounts();
        int size = violationCounts.length;
        ViolationCount[] deltas = new ViolationCount[size];
        // offset is assigned during the superclass constructor; the field has no initializer, so
        // the value survives when this class's own fields are initialized.
        this.offset = 0;
        for (int i = 0; i < size; i++) {
            deltas[i] = computeDelta(violationCounts[i]);
            // offset ends as the smallest of 0 and every delta on every line.
            offset = computeOffset(deltas[i], offset);
        }
        if (offset < 0) {
            for (int i = 0; i < size; i++) {
                // Subtracting the negative offset raises every value so the smallest becomes 0:
                // with offset -3, deltas -3 and 2 become 0 and 5. The arrays returned by getCounts
                // are changed in place, before the superclass computes its maximum from them.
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
            // Earlier minus later, so a drop from 10 to 7 violations gives 3; each counts array is
            // expected to hold at least one entry.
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
