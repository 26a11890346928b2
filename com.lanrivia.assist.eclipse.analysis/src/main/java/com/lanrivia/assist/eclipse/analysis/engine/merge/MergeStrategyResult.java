package com.lanrivia.assist.eclipse.analysis.engine.merge;

/**
 * The outcome of a merge: either the merged value, or (when that is <code>null</code>) the reason
 * why the values could not be merged.
 */
public class MergeStrategyResult
{
    private final String mergedValue;

    private final String failureReason;

    private MergeStrategyResult(String mergedValue, String failureReason)
    {
        this.mergedValue = mergedValue;
        this.failureReason = failureReason;
    }

    public static MergeStrategyResult success(String mergedValue)
    {
        return new MergeStrategyResult(mergedValue, null);
    }

    public static MergeStrategyResult failure(String failureReason)
    {
        return new MergeStrategyResult(null, failureReason);
    }

    public String getMergedValue()
    {
        return mergedValue;
    }

    public String getFailureReason()
    {
        return failureReason;
    }
}
