/*
 * Supplies a segmented bar graph with one bar per violation set of an audit series, each bar
 * stacked from per-severity counts. The constructor fetches the counts once and records the
 * largest bar total. scaleValuesToCount then picks a step of 1, 2, 5 or a multiple of 10 and
 * rounds that total up to whole steps. getValueLabels and getSegmentValues both read that step and
 * rounded maximum, so axis labels and bar heights change together after each rescale.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;

import java.text.DateFormat;

/**
 * This class allows a SegmentedBarGraph to display an Audit Series by
 * severity.
 */
public class AuditSeriesBarGraphSeverityData implements SegmentedBarGraphData
{
    private AuditSeries series;
    /**
     * One entry per segment; each entry's counts array is indexed by bar, and the methods below
     * take the bar count from the first entry.
     */
    private ViolationCount[] violationCounts;
    // Data Scaling
    private int maxViolations;
    /**
     * Top of the value axis and divisor for segment heights; after scaling it is a multiple of
     * valueIncrement, and it stays zero when every count is zero.
     */
    private int reportedMaximum;
    private int valueIncrement;
    
    /**
     * Constructor for AuditSeriesBarGraphSeverityData
     *
     * @param series
     */
    public AuditSeriesBarGraphSeverityData(AuditSeries series)
    {
        this.series = series;
        // Counts must exist before the maximum is computed from them; getViolationCounts is
        // overridable and runs here, before any subclass field is set.
        violationCounts = getViolationCounts(series);
        maxViolations = getMaximumViolationCount(violationCounts);
        // Step 1 and a maximum equal to the largest total let labels and values be read before any
        // call to scaleValuesToCount.
        reportedMaximum = maxViolations;
        valueIncrement = 1;
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getGraphTitle()
     */
    public String getGraphTitle()
    {
        return series.getName();
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getBarTitle()
     */
    public String getBarTitle()
    {
        return "Date";
    }

    /**
     * @see com.lanrivia.swt.graph.data.SegmentedBarGraphData#getValueTitle()
     */
    public String getValueTitle()
    {
        return "Violation Count";
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getBarLabels()
     */
    public String[] getBarLabels()
    {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        AuditViolationSet[] sets = series.getViolationSets();
        int count = sets.length;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // One label per violation set, in the series' order, using the locale's short date
            // form of the set's start time.
            labels[i] = formatter.format(sets[i].getStartTime().getTime());
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.SegmentedBarGraphData#getSegmentLabels()
     */
    public String[] getSegmentLabels()
    {
        int count = violationCounts.length;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = violationCounts[i].getName();
        }
        return labels;
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#scaleValuesToCount(int)
     */
    public void scaleValuesToCount(int desiredDependentValueCount)
    {
        // N desired labels leave N-1 gaps; for example 6 labels over a largest total of 23 give 5
        // buckets, a bucket size of 5, step 5 and an axis from 0 to 25.
        int bucketCount = Math.max(desiredDependentValueCount - 1, 1);
        if (bucketCount == 1) {
            // With only one gap a single step spans the whole range, kept at least 1 so the
            // division in getValueLabels is never by zero.
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }
        // Ceiling division, so the buckets always reach the largest total: (23 + 4) / 5 = 5 rather
        // than 4.
        int bucketSize = (maxViolations + bucketCount - 1) / bucketCount;
        if (bucketSize <= 1) {
            valueIncrement = 1;
        } else if (bucketSize <= 2) {
            valueIncrement = 2;
        } else if (bucketSize <= 5) {
            valueIncrement = 5;
        } else {
            // Larger buckets round up to a multiple of 10, so a bucket size of 13 becomes a step
            // of 20.
            valueIncrement = ceiling(bucketSize, 10);
        }
            
        // Rounds the largest total up to whole steps: 47 with step 10 gives 50, while 50 stays 50.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }
    
    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getValueLabels()
     */
    public String[] getValueLabels()
    {
        // One label per step plus zero: maximum 25 and step 5 give 0, 5, 10, 15, 20, 25.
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
     * @see com.lanrivia.swt.graph.data.SegmentedBarGraphData#getSegmentValues()
     */
    public double[][] getSegmentValues()
    {
        int segmentCount = violationCounts.length;
        if (segmentCount <= 0) {
            return new double[0][];
        }
        int barCount = violationCounts[0].getCounts().length;
        double[][] values = new double[barCount][];
        for (int bar = 0; bar < barCount; bar++) {
            values[bar] = new double[segmentCount];
        }
        int[] runningCounts = new int[barCount];
        for (int segment = 0; segment < segmentCount; segment++) {
            int[] counts = violationCounts[segment].getCounts();
            for (int bar = 0; bar < barCount; bar++) {
                // The running total stacks each segment on the ones before it, so values are
                // segment tops: counts 2, 3, 1 with maximum 10 give 0.2, 0.5, 0.6.
                runningCounts[bar] += counts[bar];
                values[bar][segment] = (double)runningCounts[bar] / reportedMaximum;
            }
        }
        return values;
    }

    /**
     * @see com.lanrivia.swt.graph.data.SegmentedBarGraphData#getSegmentToolTips()
     */
    public String[][] getSegmentToolTips()
    {
        int segmentCount = violationCounts.length;
        if (segmentCount <= 0) {
            return new String[0][];
        }
        int barCount = violationCounts[0].getCounts().length;
        String[][] values = new String[barCount][];
        for (int bar = 0; bar < barCount; bar++) {
            values[bar] = new String[segmentCount];
        }
        for (int segment = 0; segment < segmentCount; segment++) {
            int[] counts = violationCounts[segment].getCounts();
            for (int bar = 0; bar < barCount; bar++) {
                // Tooltips show each segment's own count, not the running total used for its
                // height.
                values[bar][segment] = Integer.toString(counts[bar]);
            }
        }
        return values;
    }

    /**
     * Calculate the max total number of violations that occurred in a single
     * bar.
     * 
     * @param violationCounts the violation counts by segment-bar
     * @return the max total number of violations in a single bar
     */
    protected int getMaximumViolationCount(ViolationCount[] violationCounts)
    {
        // Totals are summed across segments per bar because segments stack; the largest bar total
        // sets the axis, and an empty array gives 0.
        int segmentCount = violationCounts.length;
        if (segmentCount <= 0) {
            return 0;
        }
        int barCount = violationCounts[0].getCounts().length;
        int[] totals = new int[barCount];
        for (int segment = 0; segment < segmentCount; segment++) {
            int[] counts = violationCounts[segment].getCounts();
            for (int bar = 0; bar < barCount; bar++) {
                totals[bar] += counts[bar];
            }
        }
        int max = 0;
        for (int bar = 0; bar < barCount; bar++) {
            max = Math.max(max, totals[bar]);
        }
        return max;
    }

    /**
     * Calculate the smallest multiple of *base* that is not less than
     * *value*. If *value* is an exact multiple of *base*, return value.
     * 
     * @param value the value to round
     * @param base the multiple to round to
     * @return the ceiling
     */
    protected int ceiling(int value, int base)
    {
        // Needs a nonzero base; ceiling(23, 5) and ceiling(25, 5) both give 25.
        if (value % base == 0) {
            return value;
        } else {
            return (value / base + 1) * base;
        }
   }

    /**
     * Get the violation counts by severity for a series.
     * 
     * @param series
     */
    protected ViolationCount[] getViolationCounts(AuditSeries series)
    {
        return series.getViolationCountsBySeverity(false);
    }
}
