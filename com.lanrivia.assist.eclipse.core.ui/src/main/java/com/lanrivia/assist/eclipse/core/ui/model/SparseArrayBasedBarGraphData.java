/*
 * Adapts a SparseIntegerArray of counts to BarGraphData, with one bar per index from the first to
 * the last non-zero entry and bar height taken from the count at that index. setArray records the
 * bar range and the minimum and maximum count. scaleValuesToCount then rounds the value axis to a
 * step of 1, 2, 5 or a multiple of 10, and the value labels and normalized heights follow from
 * that reported range. Titles and middle values are null, and every bar starts at zero.
 */
package com.lanrivia.assist.eclipse.core.ui.model;

import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;
import com.lanrivia.swt.graph.data.BarGraphData;

//
//  SparseArrayBasedBarGraphData is a data adapter for
//  counts stored in a SparseIntegerArray.
//
public class SparseArrayBasedBarGraphData implements BarGraphData
{

    protected SparseIntegerArray array;
    /**
     * Bar range is inclusive; valueIncrement must stay positive because getValueLabels divides by
     * it.
     */
    protected int lowIndex,         highIndex,          // bar range
      actualLowValue, actualHighValue,            // actual value range
      reportedLowValue, reportedHighValue,        // scaled value range
      valueIncrement;                             // scaled value increment


    public SparseArrayBasedBarGraphData( SparseIntegerArray array )
        {
          setArray( array );
        }


    public String getGraphTitle()
        {
          return null;
        }


    public String getBarTitle()
        {
          return null;
        }


    public String getValueTitle()
        {
          return null;
        }


    public String[] getBarLabels()
        {
          String  labels[] = new String[getNumberOfBars()];
          for ( int i = 0;  i < labels.length;  i++ )
            {
              // Labels are the array indices themselves, e.g. a low index of 4 gives 4, 5, 6 and
              // so on.
              labels[i] = Integer.toString( lowIndex  +  i );
            }
          return labels;
        }


    public void scaleValuesToCount( int desiredValueCount )
        {
          int valueRange = actualHighValue - actualLowValue;
          // Steps between labels are one fewer than labels; requests below 2 become a single step
          // spanning the whole actual range.
          int desiredInternalValueCount = desiredValueCount - 1;
          desiredInternalValueCount = Math.max(  desiredInternalValueCount, 1  );
          if ( desiredInternalValueCount == 1 ) {
            // never zero, since getValueLabels() divides by the increment
            valueIncrement = Math.max( actualHighValue - actualLowValue, 1 );
            reportedLowValue = actualLowValue;
            reportedHighValue = actualHighValue;
            return;
          }
          // Ceiling division. E.g. counts 3..47 with 6 labels: range 44, 5 steps, (44+4)/5 = 9,
          // which is over 5, so the step becomes ceiling(9,10) = 10 and the reported range 0..50.
          int desiredIncrement = (  valueRange + desiredInternalValueCount - 1  ) / desiredInternalValueCount;
          if ( desiredIncrement <= 1 )
                valueIncrement = 1;
          else if ( desiredIncrement <= 2 )
                valueIncrement = 2;
          else if ( desiredIncrement <= 5 )
                valueIncrement = 5;
          else    // at this point, desired increment must be greater than 5
            {
              valueIncrement = ceiling( desiredIncrement, 10 );
            }
          reportedLowValue = floor( actualLowValue, valueIncrement );
          reportedHighValue = ceiling( actualHighValue, valueIncrement );
        }


    public String[] getValueLabels()
        {
          // With reported range 0..50 and step 10 this gives 6 labels: 0, 10, 20, 30, 40, 50.
          int   valLabelCount = (  reportedHighValue - reportedLowValue  ) / valueIncrement  +  1;
          String  valLabels[] = new String[valLabelCount];
          int   runValue = reportedLowValue;
          for ( int i = 0;  i < valLabels.length;  i++ ) {
            valLabels[i] = Integer.toString( runValue );
            runValue += valueIncrement;
          }
          return valLabels;
        }


    public double[] getHighValues()
        {
          // Heights are fractions of the reported range, e.g. count 25 over 0..50 gives 0.5; when
          // that range is zero every bar is drawn at full height.
          double  range = (double) reportedHighValue - reportedLowValue;
          double  values[] = new double[getNumberOfBars()];
          for ( int  i = 0;  i < values.length;  i++ )
            {
              if ( range == 0.0 )
                values[i] = 1.0;
              else
                        {
                          // Indices inside the range that hold zero still get a bar, at the height
                          // of a zero count.
                          int countValue = array.get(lowIndex + i);
                          values[i] = (countValue - reportedLowValue) / range;
                        }
            }
          return values;
        }


    public double[] getMiddleValues()
        {
          return null;
        }


    public double[] getLowValues()
        {
          double  values[] = new double[getNumberOfBars()];
          for ( int  i = 0;  i < values.length;  i++ )
                    values[i] = 0.0;
          return values;
        }


    public String[] getBarToolTips()
        {
          String[]   tooltips = new String[getNumberOfBars()];
          // Tooltips show the raw counts, not the scaled fractions.
          for ( int  i = 0;  i < tooltips.length;  i++ )
                    tooltips[i] = Integer.toString( array.get(lowIndex + i) );
          return tooltips;
        }


    protected int getDefaultLowValue()
        {
          // Seeds for the minimum scan, so the first real count replaces it; subclasses can
          // override these seeds to start from other bounds.
          return Integer.MAX_VALUE;
        }


    protected int getDefaultHighValue()
        {
          return Integer.MIN_VALUE;
        }


    protected void setArray( SparseIntegerArray newArray )
        {
          array = newArray;
          lowIndex = array.firstNonZeroIndex();
          highIndex = array.lastNonZeroIndex();
          // An array with no non-zero entry has no bars and is rejected.
          if ( lowIndex == -1  ||  highIndex == -1 )
                    throw new IllegalArgumentException();
          actualLowValue = getDefaultLowValue();
          actualHighValue = getDefaultHighValue();
          for ( int i = lowIndex;  i <= highIndex;  i++ )
            {
              int value = array.get(i);
              actualLowValue = Math.min(value, actualLowValue);
              actualHighValue = Math.max(value, actualHighValue);
            }
          reportedLowValue = actualLowValue;
          reportedHighValue = actualHighValue;
          // Until scaleValuesToCount is called, the reported range equals the actual one with a
          // step of 1.
          valueIncrement = 1;
        }


    protected int getNumberOfBars()
        {
          return highIndex - lowIndex + 1;
        }


    protected int floor( int value, int base )
        {
          // Rounds via integer division: floor(3,10) = 0 and ceiling(47,10) = 50, while exact
          // multiples come back unchanged.
          return ( value % base == 0 ) ? value : ( value / base ) * base;
        }


    protected int ceiling( int value, int base )
        {
          return ( value % base == 0 ) ? value : ( value / base + 1 ) * base;
        }

}
