/*
 * Adapts a coverage element series to the line graph data interface, with one point per series
 * element along the date axis. Five lines plot class, method, line, block and instruction coverage
 * for each point. The title comes from the last element's name, the x labels from each element's
 * report time, and the values and tooltips from the covered and total counts. The y-axis labels
 * depend on valueIncrement. Until scaleValuesToCount sets it, getDependentVariableLabels yields
 * 101 labels. A null series gives empty results, and a null element gives an empty label, NaN
 * values and null tooltips.
 */
package com.lanrivia.assist.eclipse.coverage.ui.model;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageElement;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageElementSeries;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.swt.graph.data.LineGraphData;

import java.text.DateFormat;
import java.util.Date;

public class ElementSeriesLineGraphData implements LineGraphData {
    /**
     * May be null; each accessor that reads it checks for that first and returns an empty result.
     */
    protected CodeCoverageElementSeries series;
    /**
     * Step in percent between y-axis labels; starts at 1 and is replaced by scaleValuesToCount.
     */
    protected int valueIncrement;
    
    public ElementSeriesLineGraphData(CodeCoverageElementSeries series) {
        valueIncrement = 1;
        this.series = series;
    }
    
    /*
     * @see LineGraphData#getGraphTitle
     */
    public String getGraphTitle() {
        // Without a series or a last element there is no name to show, so the title is empty.
        if (series == null)
            return "";
        CodeCoverageElement el = series.getLastCodeCoverageElement();
        if (el == null)
            return "";
        return el.getName();
    }

    /*
     * @see LineGraphData#getIndependentVariableTitle
     */
    public String getIndependentVariableTitle() {
        return "Date";
    }

    /*
     * @see LineGraphData#getDependentVariableTitle
     */
    public String getDependentVariableTitle() {
        return "Code Coverage";
    }

    /*
     * @see LineGraphData#getIndependentVariableLabels
     */
    public String[] getIndependentVariableLabels() {
        if (series == null)
            return new String[0];

        // Obtain a date format for brief labels
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        // One label per element, in the same order as the columns of getValues, so a null element
        // still takes its slot with an empty label.
        CodeCoverageElement[] elements = series.getCodeCoverageElements();
        int length = elements.length;
        String[] labels = new String[length];
        for (int i = 0; i < length; i++) {
            if (elements[i] == null) {
                labels[i] = "";
            }
            else {
                // The report time goes straight into java.util.Date as epoch milliseconds and is
                // formatted in the default locale's short date style.
                long time = elements[i].getCoverageReport().getReportTime();
                labels[i] = df.format(new Date(time));
            }
        }
        return labels;
    }
    
    /*
     * @see LineGraphData#scaleValuesToCount
     */
    public void scaleValuesToCount(int count) {
        // Fewer points get coarser steps: a count of 8 picks 25, giving labels 0, 25, 50, 75 and
        // 100, while 30 picks 5 and gives 21 labels.
        if (count <= 2) {
            valueIncrement = 100;
        }
        else if (count <= 4) {
            valueIncrement = 50;
        }
        else if (count <= 10) {
            valueIncrement = 25;
        }
        else if (count <= 20) {
            valueIncrement = 10;
        }
        else if (count <= 100) {
            valueIncrement = 5;
        }
        else {
            valueIncrement = 1;
        }
    }

    /*
     * @see LineGraphData#getDependentVariableLabels
     */
    public String[] getDependentVariableLabels() {
        // 100 / valueIncrement steps plus the 0 label; every increment set here divides 100
        // exactly, so 10 gives 11 labels from 0 to 100.
        int length = 100 / valueIncrement + 1;
        String[] labels = new String[length];
        int value = 0;
        for (int i = 0; i < length; i++) {
            labels[i] = Integer.toString(value);
            value += valueIncrement;
        }
        return labels;
    }
    
    /*
     * @see LineGraphData#getLineLabels
     */
    public String[] getLineLabels() {
        // These five names label rows 0 to 4 of getValues and getValueToolTips, so the order must
        // match those rows.
        return new String[] { "Class",
                              "Method",
                              "Line",
                              "Block",
                              "Instruction" };
    }
    
    /*
     * @see LineGraphData#getValues
     */
    public double[][] getValues() {
        if (series == null)
            return new double[5][0];
        CodeCoverageElement[] elements = series.getCodeCoverageElements();
        int length = elements.length;
        // Rows are the five coverage kinds and columns are the series elements; a missing element
        // gets NaN in every row.
        double[][] values = new double[5][length];
        for (int i = 0; i < length; i++) {
            CodeCoverageElement ie = elements[i];
            if (ie == null) {
                values[0][i] = Double.NaN;
                values[1][i] = Double.NaN;
                values[2][i] = Double.NaN;
                values[3][i] = Double.NaN;
                values[4][i] = Double.NaN;
            }
            else {
                // Values are fractions from 0 to 1, not percents: 30 covered lines of 40 gives
                // 0.75.
                values[0][i] = computePercentage(ie.getCoveredClassCount(), ie.getTotalClassCount());
                values[1][i] = computePercentage(ie.getCoveredMethodCount(), ie.getTotalMethodCount());
                values[2][i] = computePercentage(ie.getCoveredLineCount(), ie.getTotalLineCount());
                values[3][i] = computePercentage(ie.getCoveredBlockCount(), ie.getTotalBlockCount());
                values[4][i] = computePercentage(ie.getCoveredInstructionCount(), ie.getTotalInstructionCount());
            }
        }
        return values;
    }

    /*
     * @see LineGraphData#getValueToolTips
     */
    public String[][] getValueToolTips() {
        if (series == null)
            return new String[5][0];
        CodeCoverageElement[] elements = series.getCodeCoverageElements();
        int length = elements.length;
        String[][] values = new String[5][length];
        for (int i = 0; i < length; i++) {
            CodeCoverageElement ie = elements[i];
            if (ie == null) {
                values[0][i] = null;
                values[1][i] = null;
                values[2][i] = null;
                values[3][i] = null;
                values[4][i] = null;
            }
            else {
                values[0][i] = computeToolTip(ie.getCoveredClassCount(), ie.getTotalClassCount());
                values[1][i] = computeToolTip(ie.getCoveredMethodCount(), ie.getTotalMethodCount());
                values[2][i] = computeToolTip(ie.getCoveredLineCount(), ie.getTotalLineCount());
                values[3][i] = computeToolTip(ie.getCoveredBlockCount(), ie.getTotalBlockCount());
                values[4][i] = computeToolTip(ie.getCoveredInstructionCount(), ie.getTotalInstructionCount());
            }
        }
        return values;
    }

    /*
     * @see LineGraphData#getXAxis
     */
    public double getXAxis() {
        return Double.NaN;
    }
    
	private double computePercentage(double covered, double total) {
		// A count of -1 or a zero total gives NaN instead of a division result; a covered count
		// above the total is logged with a stack trace and capped at 1.
		if (covered == -1 || total == -1 || total == 0) {
			return Double.NaN;
		}
		else if (covered > total) {
			Logger.log("Value out of range: " + covered + " / " + total, new Throwable());
			return 1;
		}
		return covered / total;
    }
	

    private String computeToolTip(int covered, int total) {
        StringBuffer result = new StringBuffer();
        result.append(Integer.toString(covered));
        result.append(" (");
        // The fraction is scaled and truncated, so 3 of 4 gives "3 (75%)" and 2 of 3 gives "2
        // (66%)"; a NaN ratio casts to 0 and reads as 0%.
        int percentage = (int) (computePercentage(covered, total) * 100);
        result.append(Integer.toString(percentage));
        result.append("%)");
        return result.toString();
    }

}
