/*
 * Supplies a segmented bar graph with one bar per author and one stacked segment per
 * ViolationCount entry, titled with the start time of one audit result set. The caller supplies
 * the author labels, the per-segment counts and the largest value to plot. scaleValuesToCount then
 * picks a rounded axis step and top value, which both getValueLabels and getSegmentValues read.
 * Segment heights are running totals divided by that top value, so scaling should happen before
 * reading values or labels. Until then the step is 1 and the top equals maxViolations.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;

import java.text.DateFormat;

public class ViolationCountBarGraphData implements SegmentedBarGraphData
{
    private AuditViolationSet resultSet;
    private String [] authors;
    private ViolationCount [] violationCounts;
    private int maxViolations;
    /**
     * Top of the value axis. Every plotted height is divided by it, and it starts equal to
     * maxViolations.
     */
    private int reportedMaximum;
    /**
     * Gap between value-axis labels. scaleValuesToCount sets it to 1, 2, 5 or a multiple of 10.
     */
    private int valueIncrement;

    public ViolationCountBarGraphData(AuditViolationSet resultSet, String [] authors, ViolationCount [] violationCounts, int maxViolations)
    {
        this.resultSet = resultSet;
        this.authors = authors;
        this.violationCounts = violationCounts;
        this.maxViolations = maxViolations;
        this.reportedMaximum = maxViolations;
        this.valueIncrement = 1;
    }

    public String getGraphTitle()
    {
        DateFormat format = DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT
            );

        // Formats the start time with the default locale's short date and short time styles.
        return format.format(resultSet.getStartTime().getTime());
    }

    public String getBarTitle()
    {
        return "Authors";
    }

    public String getValueTitle()
    {
        return "Violation Count";
    }

    public String [] getBarLabels()
    {
        // Bar order follows this array, which must match the column order of every counts array.
        return authors;
    }

    public String [] getSegmentLabels()
    {
        int count = violationCounts.length;
        String [] labels = new String[count];

        for (int i = 0; i < count; i++) {
            labels[i] = violationCounts[i].getName();
        }

        return labels;
    }

    public void scaleValuesToCount(int desiredDependentValueCount)
    {
        // Number of gaps between the requested labels. Any request of 2 or fewer labels collapses
        // to a single gap.
        int numberIncrements = Math.max(desiredDependentValueCount - 1, 1);

        // With a single gap the axis shows only 0 and maxViolations. The step is kept at least 1
        // so getValueLabels never divides by zero.
        if (numberIncrements == 1) {
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }

        // Integer ceiling of maxViolations / numberIncrements. For example, 37 violations over 5
        // gaps gives (37+4)/5 = 8.
        int roughIncrement = (maxViolations + numberIncrements - 1) / numberIncrements;

        if (roughIncrement <= 1) {
            valueIncrement = 1;
        } else if (roughIncrement <= 2) {
            valueIncrement = 2;
        } else if (roughIncrement <= 5) {
            valueIncrement = 5;
        } else {
            // Steps above 5 round up to a multiple of 10, so 8 becomes 10 and 23 becomes 30.
            valueIncrement = ceiling(roughIncrement, 10);
        }

        // Rounds the top up to a whole number of steps. With 37 and a step of 10 this gives 40,
        // and the labels become 0, 10, 20, 30, 40.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    public String [] getValueLabels()
    {
        // One label per step from 0 through reportedMaximum inclusive, hence the +1.
        String [] labels = new String[reportedMaximum / valueIncrement + 1];

        int value = 0;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = Integer.toString(value);
            value += valueIncrement;
        }

        return labels;
    }

    public double [][] getSegmentValues()
    {
        int segmentCount = violationCounts.length;

        // Without segments there is no first counts array to size the bars from.
        if (segmentCount <= 0) {
            return new double[0][];
        }

        // The number of bars comes from the first segment's counts. Every other counts array must
        // be at least this long.
        int barCount = violationCounts[0].getCounts().length;
        double [][] values = new double[barCount][];

        for (int i = 0; i < barCount; i++) {
            values[i] = new double[segmentCount];
        }

        //**
        //** Compute the cumulative sum for all values
        //** in a single segment (bar)
        //**

        int [] cumulative = new int[barCount];
        for (int i = 0; i < segmentCount; i++) {
            int [] counts = violationCounts[i].getCounts();
            for (int j = 0; j < barCount; j++) {
                // Heights accumulate within a bar so each segment's top sits on the one below it.
                // Counts 3 then 2 with a top of 10 give 0.3 and 0.5.
                cumulative[j] += counts[j];
                values[j][i] = (double) cumulative[j] / (double) reportedMaximum;
            }
        }

        return values;
    }

    public String [][] getSegmentToolTips()
    {
        int segmentCount = violationCounts.length;

        if (segmentCount <= 0) {
            return new String[0][];
        }

        int barCount = violationCounts[0].getCounts().length;
        String [][] values = new String[barCount][];

        for (int i = 0; i < barCount; i++) {
            values[i] = new String[segmentCount];
        }

        //**
        //** Place segment values within each segment of
        //** each bar
        //**

        for (int i = 0; i < segmentCount; i++) {
            int [] counts = violationCounts[i].getCounts();
            for (int j = 0; j < barCount; j++) {
                // Tooltips show each segment's own count rather than the running total used for
                // its height, in the same [bar][segment] layout.
                values[j][i] = Integer.toString(counts[j]);
            }
        }

        return values;
    }

    /**
     * Rounds value up to the next multiple of increment and leaves exact multiples unchanged:
     * ceiling(37, 10) is 40, and ceiling(40, 10) is 40.
     */
    protected int ceiling(int value, int increment)
    {
        if (value % increment == 0) {
            return value;
        }

        return (value / increment + 1) * increment;
    }
}
