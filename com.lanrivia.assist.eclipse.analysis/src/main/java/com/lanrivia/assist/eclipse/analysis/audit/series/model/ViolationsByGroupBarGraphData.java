/*
 * Supplies a segmented bar graph with one bar per audit rule group and one stacked segment per
 * ViolationCount entry, titled with the start time of one audit result set. The caller passes the
 * groups, the counts laid out with one entry per group, and the largest value to plot.
 * scaleValuesToCount converts that value into a rounded axis step and top, which getValueLabels
 * and getSegmentValues both read. Segments are drawn as running totals divided by the top, so
 * scaling should precede reading values or labels. Until then the step is 1 and the top equals
 * maxViolations.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;

import java.text.DateFormat;

public class ViolationsByGroupBarGraphData implements SegmentedBarGraphData
{
    private AuditViolationSet resultSet;
    private AnalysisItemGroup [] groups;
    private ViolationCount [] violationCounts;
    private int maxViolations;
    /**
     * Top of the value axis. Segment heights are fractions of it.
     */
    private int reportedMaximum;
    /**
     * Distance between value labels, initially 1.
     */
    private int valueIncrement;

    public ViolationsByGroupBarGraphData(AuditViolationSet resultSet,
                                         AnalysisItemGroup [] groups,
                                         ViolationCount [] violationCounts,
                                         int maxViolations)
    {
        this.resultSet = resultSet;
        this.groups = groups;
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

       // Shows the result set's start time in the short date and time styles of the default
       // locale.
       return format.format(resultSet.getStartTime().getTime());
    }

    public String getBarTitle()
    {
        return "Audit Rule Groups";
    }

    public String getValueTitle()
    {
        return "Violation Count";
    }

    public String [] getBarLabels()
    {
        // Bars are labelled with the groups' display names in array order. This order must match
        // the column order of each counts array.
        int count = groups.length;
        String [] labels = new String[count];

        for (int i = 0; i < count; i++) {
            labels[i] = groups[i].getName();
        }

        return labels;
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
        // Gaps between labels. Requests for 2 or fewer labels give one gap.
        int numberIncrements = Math.max(desiredDependentValueCount - 1, 1);

        // One gap means the axis runs straight from 0 to maxViolations. The step is clamped to at
        // least 1 so the label count stays defined when there are no violations.
        if (numberIncrements == 1) {
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }

        // Rounded-up share of maxViolations per gap. For example, 23 over 4 gaps gives (23+3)/4 =
        // 6.
        int roughIncrement = (maxViolations + numberIncrements - 1) / numberIncrements;

        if (roughIncrement <= 1) {
            valueIncrement = 1;
        } else if (roughIncrement <= 2) {
            valueIncrement = 2;
        } else if (roughIncrement <= 5) {
            valueIncrement = 5;
        } else {
            // A rough step of 6 falls past the 1, 2 and 5 choices and rounds up to 10.
            valueIncrement = ceiling(roughIncrement, 10);
        }

        // Continuing the example, 23 rounds up to a top of 30, which getValueLabels shows as 0,
        // 10, 20, 30.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    public String [] getValueLabels()
    {
        // reportedMaximum is always a whole number of steps after scaling, so this division is
        // exact. The +1 adds the 0 label.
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

        // An empty segment list returns no bars, because there is no first counts array to size
        // them from.
        if (segmentCount <= 0) {
            return new double[0][];
        }

        // Every counts array is indexed up to this bar count, so each must hold at least as many
        // entries as the first.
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
                // Each segment's height is the running total up to it, so segments stack. Counts
                // 4, 1, 5 with a top of 10 give 0.4, 0.5 and 1.0.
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
                // Unlike the heights, tooltips show the segment's own count.
                values[j][i] = Integer.toString(counts[j]);
            }
        }

        return values;
    }

    /**
     * Smallest multiple of increment that is not below value. For example, ceiling(23, 10) is 30,
     * and ceiling(20, 10) stays 20.
     */
    protected int ceiling(int value, int increment)
    {
        if (value % increment == 0) {
            return value;
        }

        return (value / increment + 1) * increment;
    }
}
