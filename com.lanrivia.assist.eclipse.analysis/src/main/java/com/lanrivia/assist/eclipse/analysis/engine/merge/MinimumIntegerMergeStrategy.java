/*
 * Merges two integer strings into the smaller one through one shared instance, turning unparsable
 * input into a failure result rather than an exception.
 */
package com.lanrivia.assist.eclipse.analysis.engine.merge;

/**
 * Merges two integer values into the min of the two.
 */
public class MinimumIntegerMergeStrategy extends MergeStrategy
{
    private static final MinimumIntegerMergeStrategy INSTANCE = new MinimumIntegerMergeStrategy();

    public static MinimumIntegerMergeStrategy getInstance()
    {
        return INSTANCE;
    }

    public MergeStrategyResult merge(String firstValue, String secondValue)
    {
        // Catching RuntimeException covers NumberFormatException, for text such as "4.5" or values
        // outside int range, and NullPointerException when either value is null.
        try
        {
            // Surrounding blanks are removed first, so " -3" and "5 " parse and merge to "-3".
            int first = Integer.parseInt(firstValue.trim());
            int second = Integer.parseInt(secondValue.trim());
            return MergeStrategyResult.success(String.valueOf(Math.min(first, second)));
        }
        catch (RuntimeException ex)
        {
            return MergeStrategyResult.failure("Not an integer: " + firstValue + ", " + secondValue);
        }
    }
}
