/*
 * Combines two boolean strings with AND through one shared, field-less instance, and never returns
 * a failure result.
 */
package com.lanrivia.assist.eclipse.analysis.engine.merge;

/**
 * Merges two boolean values into their logical AND.
 */
public class BooleanAndMergeStrategy extends MergeStrategy
{
    private static final BooleanAndMergeStrategy INSTANCE = new BooleanAndMergeStrategy();

    public static BooleanAndMergeStrategy getInstance()
    {
        return INSTANCE;
    }

    public MergeStrategyResult merge(String firstValue, String secondValue)
    {
        // Boolean.valueOf reads only "true", in any letter case, as true; null, blank or other
        // text reads as false, so "TRUE" and "yes" merge to "false".
        boolean first = Boolean.valueOf(firstValue).booleanValue();
        boolean second = Boolean.valueOf(secondValue).booleanValue();
        return MergeStrategyResult.success(String.valueOf(first && second));
    }
}
