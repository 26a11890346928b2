package com.lanrivia.eclipse.analysis.dataflow.util;

/**
 * Utility methods for various types of math-related operations.
 * 
 */
public class MathUtilities
{

  // no instances
  private MathUtilities()
  {
  }

  /**
   * Determine whether or not two floating point values are equal.
   */
  public static boolean equals(double op1, double op2)
  {
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. So
    // equals(NaN, NaN) is true and equals(0.0, -0.0) is false.
    if (Double.compare(op1, op2) == 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Determine whether or not two floating point values are equal.
   */
  public static boolean equals(float op1, float op2)
  {
    // Same Float.compare rules as the double version: NaN matches NaN, and 0.0f does not match
    // -0.0f.
    if (Float.compare(op1, op2) == 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * This method is used for computing differences for operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min - op2min",
   *         "op1min - op2max", "op1max - op2min", and "op1max - op2max".
   */
  public static double[] computeDifferences(double op1min, double op1max, double op2min, double op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // The four corner differences bound the result of subtracting one range from another once min
    // and max are taken. Example: [1,2] - [3,5] gives -2, -4, -1, -3, so the result range is
    // [-4,-1].
    retVal[0]= op1min - op2min;
    retVal[1]= op1min - op2max;
    retVal[2]= op1max - op2min;
    retVal[3]= op1max - op2max;

    return retVal;
  }

  /**
   * This method is used for computing differences for operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min - op2min",
   *         "op1min - op2max", "op1max - op2min", and "op1max - op2max".
   */
  public static double[] computeDifferences(float op1min, float op1max, float op2min, float op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // Each subtraction is done in float and only then widened to double, so the stored values
    // carry float rounding, not double precision.
    retVal[0]= op1min - op2min;
    retVal[1]= op1min - op2max;
    retVal[2]= op1max - op2min;
    retVal[3]= op1max - op2max;

    return retVal;
  }

  /**
   * This method is used for computing products for multiplication operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min * op2min",
   *         "op1min * op2max", "op1max * op2min", and "op1max * op2max".
   */
  public static double[] computeProducts(double op1min, double op1max, double op2min, double op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // Signs can flip which corner is extreme, so all four products are needed. Example: [-2,3] *
    // [4,5] gives -8, -10, 12, 15, so the result range is [-10,15].
    retVal[0]= (op1min * op2min);
    retVal[1]= (op1min * op2max);
    retVal[2]= (op1max * op2min);
    retVal[3]= (op1max * op2max);

    return retVal;
  }

  /**
   * This method is used for computing products for multiplication operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min * op2min",
   *         "op1min * op2max", "op1max * op2min", and "op1max * op2max".
   */
  public static double[] computeProducts(float op1min, float op1max, float op2min, float op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // Multiplied in float precision and then widened to double.
    retVal[0]= (op1min * op2min);
    retVal[1]= (op1min * op2max);
    retVal[2]= (op1max * op2min);
    retVal[3]= (op1max * op2max);

    return retVal;
  }

  /**
   * This method is used for computing products for multiplication operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min * op2min",
   *         "op1min * op2max", "op1max * op2min", and "op1max * op2max".
   */
  public static long[] computeProducts(long op1min, long op1max, long op2min, long op2max)
  {
    long[] retVal;

    retVal= new long[4];

    // long multiplication wraps silently on overflow; no check is made here.
    retVal[0]= (op1min * op2min);
    retVal[1]= (op1min * op2max);
    retVal[2]= (op1max * op2min);
    retVal[3]= (op1max * op2max);

    return retVal;
  }

  /**
   * This method is used for computing products for multiplication operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min * op2min",
   *         "op1min * op2max", "op1max * op2min", and "op1max * op2max".
   */
  public static long[] computeProducts(int op1min, int op1max, int op2min, int op2max)
  {
    long[] retVal;

    retVal= new long[4];

    // Each int product is computed in int arithmetic and then widened to long.
    retVal[0]= (op1min * op2min);
    retVal[1]= (op1min * op2max);
    retVal[2]= (op1max * op2min);
    retVal[3]= (op1max * op2max);

    return retVal;
  }

  /**
   * This method is used for computing quotients for division operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min / op2min",
   *         "op1min / op2max", "op1max / op2min", and "op1max / op2max".
   */
  public static double[] computeQuotients(double op1min, double op1max, double op2min, double op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // A zero bound in the divisor yields an infinity or NaN rather than an exception. For example,
    // 1.0/0.0 is Infinity and 0.0/0.0 is NaN; these then flow into min and max.
    retVal[0]= (op1min / op2min);
    retVal[1]= (op1min / op2max);
    retVal[2]= (op1max / op2min);
    retVal[3]= (op1max / op2max);

    return retVal;
  }

  /**
   * This method is used for computing quotients for division of a value
   * range by a single value.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2
   *            Second operand.
   * @return Array of length two containing "op1min / op2" and "op1max / op2".
   */
  public static double[] computeQuotients(double op1min, double op1max, double op2)
  {
    double[] retVal;

    retVal= new double[2];

    // Only two results are needed because a single divisor cannot reorder the range's two
    // endpoints against each other except by sign. Example: [2,6] / -2 gives -1 and -3, so the
    // result range is [-3,-1].
    retVal[0]= (op1min / op2);
    retVal[1]= (op1max / op2);

    return retVal;
  }

  /**
   * This method is used for computing quotients for division operations.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2min
   *            Minimum bound of the second value range.
   * @param op2max
   *            Maximum bound of the second value range.
   * @return Array of length four containing "op1min / op2min",
   *         "op1min / op2max", "op1max / op2min", and "op1max / op2max".
   */
  public static double[] computeQuotients(float op1min, float op1max, float op2min, float op2max)
  {
    double[] retVal;

    retVal= new double[4];

    // Divided in float precision and widened afterwards; a zero float bound also gives an infinity
    // or NaN.
    retVal[0]= (op1min / op2min);
    retVal[1]= (op1min / op2max);
    retVal[2]= (op1max / op2min);
    retVal[3]= (op1max / op2max);

    return retVal;
  }

  /**
   * This method is used for computing quotients for division of a value
   * range by a single value.
   * 
   * @param op1min
   *            Minimum bound of the first value range.
   * @param op1max
   *            Maximum bound of the first value range.
   * @param op2
   *            Second operand.
   * @return Array of length two containing "op1min / op2" and "op1max / op2".
   */
  public static double[] computeQuotients(float op1min, float op1max, float op2)
  {
    double[] retVal;

    retVal= new double[2];

    // Float division, then widened to double.
    retVal[0]= (op1min / op2);
    retVal[1]= (op1max / op2);

    return retVal;
  }

  /**
   * Find the minimum value in the specified array of double values.
   * 
   * @param values
   *            Array of double values to find the minimum.
   * @return Minimum value in the specified array of double floating point
   *         values. If the values array does not contain at least one value, a
   *         value of zero will be returned.
   */
  public static double min(double[] values)
  {
    double result;

    int count= values.length;
    if (count <= 0)
    {
      return 0.0;
    } else
    {
      result= values[0];
      for (int lcv= 1; lcv < count; lcv++)
      {
        // Math.min returns NaN if either argument is NaN, so one NaN element makes the result NaN.
        // It also ranks -0.0 below 0.0.
        result= Math.min(result, values[lcv]);
      }
      return result;
    }
  }

  /**
   * Find the maximum value in the specified array of double values.
   * 
   * @param values
   *            Array of double values to find the maximum.
   * @return Maximum value in the specified array of double floating point
   *         values. If the values array does not contain at least one value, a
   *         value of zero will be returned.
   */
  public static double max(double[] values)
  {
    double result;

    int count= values.length;
    if (count <= 0)
    {
      return 0.0;
    } else
    {
      result= values[0];
      for (int lcv= 1; lcv < count; lcv++)
      {
        // Math.max likewise propagates NaN and ranks 0.0 above -0.0.
        result= Math.max(result, values[lcv]);
      }
      return result;
    }
  }

  /**
   * Find the minimum value in the specified array of long values.
   * 
   * @param values
   *            Array of long values to find the minimum.
   * @return Minimum value in the specified array of long values. If the values
   *         array does not contain at least one value, a value of zero will be
   *         returned.
   */
  public static long min(long[] values)
  {
    long result;

    int count= values.length;
    if (count <= 0)
    {
      return 0;
    } else
    {
      result= values[0];
      for (int lcv= 1; lcv < count; lcv++)
      {
        result= Math.min(result, values[lcv]);
      }
      return result;
    }
  }

  /**
   * Find the maximum value in the specified array of long values.
   * 
   * @param values
   *            Array of long values to find the maximum.
   * @return Maximum value in the specified array of long values. If the values
   *         array does not contain at least one value, a value of zero will be
   *         returned.
   */
  public static long max(long[] values)
  {
    long result;

    int count= values.length;
    if (count <= 0)
    {
      return 0;
    } else
    {
      result= values[0];
      for (int lcv= 1; lcv < count; lcv++)
      {
        result= Math.max(result, values[lcv]);
      }
      return result;
    }
  }
}
