package com.lanrivia.assist.eclipse.analysis.engine.merge;

/**
 * A way of combining two values of one configuration parameter into a single value, used when
 * several imported rules set the same parameter.
 */
public abstract class MergeStrategy
{
    /**
     * The strategy of parameters that declare none: every merge fails.
     */
    public static final MergeStrategy NO_STRATEGY = new MergeStrategy()
    {
        public MergeStrategyResult merge(String firstValue, String secondValue)
        {
            return MergeStrategyResult.failure("No merge strategy is defined");
        }
    };

    /**
     * Return the result of merging the two values.
     */
    public abstract MergeStrategyResult merge(String firstValue, String secondValue);
}
