/*
 * Combines two boolean strings with OR through one shared, field-less instance, and never returns
 * a failure result.
 */
package com.lanrivia.assist.eclipse.analysis.engine.merge;

/**
 * Merges two boolean values into their logical OR.
 */
public class BooleanOrMergeStrategy extends MergeStrategy
{
    private static final BooleanOrMergeStrategy INSTANCE = new BooleanOrMergeStrategy();

    public static BooleanOrMergeStrategy getInstance()
    {
        return INSTANCE;
    }

    public MergeStrategyResult merge(String firstValue, String secondValue)
    {
        // Since null or unrecognised text reads as false, "yes" and "false" merge to "false",
        // while "True" and null merge to "true".
        boolean first = Boolean.valueOf(firstValue).booleanValue();
        boolean second = Boolean.valueOf(secondValue).booleanValue();
        return MergeStrategyResult.success(String.valueOf(first || second));
    }
}
