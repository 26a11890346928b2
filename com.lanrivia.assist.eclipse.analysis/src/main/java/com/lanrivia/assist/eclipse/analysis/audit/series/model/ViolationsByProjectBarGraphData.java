/*
 * Supplies a segmented bar graph with one bar per workspace project and one stacked segment per
 * ViolationCount entry, titled with the start time of one audit result set. The caller provides
 * the projects, counts with one entry per project, and the largest value to plot.
 * scaleValuesToCount derives a rounded axis step and top value from that maximum, and both the
 * value labels and the segment heights depend on them. Heights are running totals over the axis
 * top, so scaling should come before reading values or labels. Until then the step is 1 and the
 * top equals maxViolations.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;

import java.text.DateFormat;

import org.eclipse.core.resources.IProject;

public class ViolationsByProjectBarGraphData implements SegmentedBarGraphData
{
    private AuditViolationSet resultSet;
    private IProject [] projects;
    private ViolationCount [] violationCounts;
    private int maxViolations;
    /**
     * Value-axis top. Every segment height is divided by it.
     */
    private int reportedMaximum;
    /**
     * Spacing of value-axis labels. It starts at 1 and becomes 1, 2, 5 or a multiple of 10 once
     * scaled.
     */
    private int valueIncrement;

    public ViolationsByProjectBarGraphData(AuditViolationSet resultSet,
                                           IProject [] projects,
                                           ViolationCount [] violationCounts,
                                           int maxViolations)
    {
        this.resultSet = resultSet;
        this.projects = projects;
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

       // Shows the start time using the default locale's short date and time formats.
       return format.format(resultSet.getStartTime().getTime());
    }

    public String getBarTitle()
    {
        return "Projects";
    }

    public String getValueTitle()
    {
        return "Violation Count";
    }

    public String [] getBarLabels()
    {
        int count = projects.length;
        String [] labels = new String[count];

        for (int i = 0; i < count; i++) {
            // Bars take the projects' names in array order, matching column j of each counts array
            // to project j.
            labels[i] = projects[i].getName();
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
        // Label gaps to fill, with a floor of one.
        int numberIncrements = Math.max(desiredDependentValueCount - 1, 1);

        if (numberIncrements == 1) {
            // With a single gap the labels are just 0 and maxViolations. The step is at least 1,
            // so a maximum of 0 still yields one label.
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }

        // Rounded-up step before snapping. A maximum of 9 over 3 gaps gives (9+2)/3 = 3.
        int roughIncrement = (maxViolations + numberIncrements - 1) / numberIncrements;

        if (roughIncrement <= 1) {
            valueIncrement = 1;
        } else if (roughIncrement <= 2) {
            valueIncrement = 2;
        } else if (roughIncrement <= 5) {
            // A rough step of 3 or 4 snaps to 5, so the example above uses steps of 5.
            valueIncrement = 5;
        } else {
            valueIncrement = ceiling(roughIncrement, 10);
        }

        // The example's top becomes ceiling(9, 5) = 10, giving labels 0, 5, 10.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    public String [] getValueLabels()
    {
        // Labels run from 0 to reportedMaximum in steps of valueIncrement, both ends included.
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

        // No segments means no bars, and avoids reading violationCounts[0].
        if (segmentCount <= 0) {
            return new double[0][];
        }

        // The number of bars comes from the first segment. Shorter counts arrays in later segments
        // would fail inside the loop below.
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
                cumulative[j] += counts[j];
                // The running total makes each segment start where the previous one ended. Counts
                // 2 and 3 with a top of 10 give 0.2 and 0.5.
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
                // Tooltips hold each segment's own count, not the running total, indexed
                // [bar][segment].
                values[j][i] = Integer.toString(counts[j]);
            }
        }

        return values;
    }

    /**
     * Rounds value up to a multiple of increment. For example, ceiling(9, 5) is 10, and
     * ceiling(10, 5) is 10.
     */
    protected int ceiling(int value, int increment)
    {
        if (value % increment == 0) {
            return value;
        }

        return (value / increment + 1) * increment;
    }
}
