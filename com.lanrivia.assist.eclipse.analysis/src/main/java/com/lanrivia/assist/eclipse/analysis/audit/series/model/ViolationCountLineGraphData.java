/*
 * Supplies a line graph with one line per ViolationCount and one point per violation set of an
 * audit series, labelling the x axis with each set's start date. The constructor finds the largest
 * single count. scaleValuesToCount turns that count into a rounded axis step and top value, which
 * both getDependentVariableLabels and getValues read. Point values are raw counts divided by the
 * top, so scaling should happen before reading values or labels; until then the step is 1 and the
 * top is the largest count. Protected getters expose the stored counts and scaling state to
 * subclasses.
 */
package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.swt.graph.data.LineGraphData;

import java.text.DateFormat;

public class ViolationCountLineGraphData implements LineGraphData
{
    private AuditSeries series;
    private ViolationCount [] violationCounts;
    /**
     * Largest single count across all lines and points, or 0 when there are none.
     */
    private int maxViolations;
    /**
     * Top of the value axis and the divisor for every plotted value.
     */
    private int reportedMaximum;
    /**
     * Gap between y-axis labels: 1, 2, 5 or a multiple of 10 once scaled.
     */
    private int valueIncrement;

    public ViolationCountLineGraphData(AuditSeries series, ViolationCount [] violationCounts)
    {
        this.series = series;
        this.violationCounts = violationCounts;
        this.maxViolations = getMaximumViolationCount(violationCounts);
        this.reportedMaximum = maxViolations;
        this.valueIncrement = 1;
    }

    public AuditSeries getAuditSeries()
    {
        return series;
    }

    public String getGraphTitle()
    {
        return series.getName();
    }

    public String getIndependentVariableTitle()
    {
        return "Date";
    }

    public String getDependentVariableTitle()
    {
        return "Violation Count";
    }

    public String [] getIndependentVariableLabels()
    {
        // Uses the short date style in the default locale, with no time part.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        AuditViolationSet [] resultSets = series.getViolationSets();
        String [] labels = new String[resultSets.length];
        for (int i = 0; i < labels.length; i++) {
            // Label i belongs to violation set i, and point j of every line lines up with label j.
            labels[i] = formatter.format(resultSets[i].getStartTime().getTime());
        }
        return labels;
    }

    public void scaleValuesToCount(int desiredDependentValueCount) {
        // Gaps between the requested labels, never fewer than one.
        int numberIncrements = Math.max(desiredDependentValueCount - 1, 1);

        if (numberIncrements == 1) {
            // With a single gap the axis shows only 0 and the largest count. The step stays at
            // least 1, so even with no violations there is exactly one label and no division by
            // zero.
            valueIncrement = Math.max(maxViolations, 1);
            reportedMaximum = maxViolations;
            return;
        }

        // Ceiling division. A largest count of 7 spread over 4 gaps gives (7+3)/4 = 2.
        int roughIncrement = (maxViolations + numberIncrements - 1) / numberIncrements;

        if (roughIncrement <= 1) {
            valueIncrement = 1;
        } else if (roughIncrement <= 2) {
            valueIncrement = 2;
        } else if (roughIncrement <= 5) {
            valueIncrement = 5;
        } else {
            // Rough steps above 5 round up to a multiple of 10, so 12 becomes 20.
            valueIncrement = ceiling(roughIncrement, 10);
        }

        // With a step of 2 and a largest count of 7, the top becomes 8 and the labels are 0, 2, 4,
        // 6, 8.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    public String [] getDependentVariableLabels()
    {
        // The +1 gives both 0 and reportedMaximum a label.
        String [] labels = new String[reportedMaximum / valueIncrement + 1];
        int value = 0;

        for (int i = 0; i < labels.length; i++) {
            labels[i] = Integer.toString(value);
            value += valueIncrement;
        }

        return labels;
    }

    public String [] getLineLabels()
    {
        int lineCount = violationCounts.length;
        String [] labels = new String[lineCount];

        for (int i = 0; i < lineCount; i++) {
            labels[i] = violationCounts[i].getName();
        }

        return labels;
    }

    public double [][] getValues()
    {
        int lineCount = violationCounts.length;
        double [][] values = new double[lineCount][];

        for (int i = 0; i < lineCount; i++) {
            int [] counts = violationCounts[i].getCounts();
            // Each line is sized from its own counts array, so lines may differ in length.
            int objectCount = counts.length;

            values[i] = new double[objectCount];

            for (int j = 0; j < objectCount; j++) {
                // Values are plain fractions of the axis top, not running totals. A count of 6
                // with a top of 8 plots at 0.75.
                values[i][j] = (double) counts[j] / (double) reportedMaximum;
            }
        }

        return values;
    }

    public String [][] getValueToolTips()
    {
        int lineCount = violationCounts.length;
        String [][] values = new String[lineCount][];

        for (int i = 0; i < lineCount; i++) {
            int [] counts = violationCounts[i].getCounts();
            int objectCount = counts.length;

            values[i] = new String[objectCount];

            for (int j = 0; j < objectCount; j++) {
                // Tooltips carry the raw count for the same [line][point] position as getValues.
                values[i][j] = Integer.toString(counts[j]);
            }
        }

        return values;
    }

    public double getXAxis()
    {
        return Double.NaN;
    }

    protected int getMaximumViolationCount(ViolationCount [] violationCounts)
    {
        // Starting from 0, an empty input or all-zero counts give a maximum of 0.
        int max = 0;

        for (int i = 0; i < violationCounts.length; i++) {
            int [] counts = violationCounts[i].getCounts();
            for (int j = 0; j < counts.length; j++) {
                max = Math.max(max, counts[j]);
            }
        }

        return max;
    }

    protected ViolationCount [] getViolationCounts()
    {
        return violationCounts;
    }

    protected int getMaxViolations()
    {
        return maxViolations;
    }

    protected int getReportedMaximum()
    {
        return reportedMaximum;
    }

    protected int getValueIncrement()
    {
        return valueIncrement;
    }

    protected int ceiling(int value, int increment)
    {
        // Rounds up to the next multiple of increment and returns exact multiples unchanged, so
        // ceiling(7, 2) is 8 and ceiling(8, 2) is 8.
        if (value % increment == 0) {
            return value;
        }

        return (value / increment + 1) * increment;
    }
}
