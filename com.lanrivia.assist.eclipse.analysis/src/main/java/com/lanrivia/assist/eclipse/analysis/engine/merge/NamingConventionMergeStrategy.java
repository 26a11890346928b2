/*
 * Decodes both encoded conventions, refuses to merge when their prefixes or suffixes differ, and
 * otherwise builds a copy of the first whose settings are loosened so that names either convention
 * accepts stay accepted. The merged convention is encoded back into one string.
 */
package com.lanrivia.assist.eclipse.analysis.engine.merge;

import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;

/**
 * Merges two encoded naming conventions into the convention that accepts every name that either
 * accepts. Conventions that require different prefixes or suffixes cannot be merged.
 */
public class NamingConventionMergeStrategy extends MergeStrategy
{
    private static final NamingConventionMergeStrategy INSTANCE = new NamingConventionMergeStrategy();

    public static NamingConventionMergeStrategy getInstance()
    {
        return INSTANCE;
    }

    public MergeStrategyResult merge(String firstValue, String secondValue)
    {
        NamingConvention first = NamingConvention.decode(firstValue);
        NamingConvention second = NamingConvention.decode(secondValue);
        // Both prefix checks come before any merging, so a mismatch returns at once and nothing is
        // built.
        if (!first.getRequiredPrefix().equals(second.getRequiredPrefix()))
        {
            return MergeStrategyResult.failure("Different required prefixes");
        }
        if (!first.getRequiredSuffix().equals(second.getRequiredSuffix()))
        {
            return MergeStrategyResult.failure("Different required suffixes");
        }
        // Starting from a copy of the first convention keeps its prefix and suffix, which the
        // checks above proved equal to the second's.
        NamingConvention merged = new NamingConvention(first);
        // Joining with | keeps whatever either convention allows for the initial, internal and
        // final characters.
        merged.setAllowedInitialCharacter(first.getAllowedInitialCharacter() | second.getAllowedInitialCharacter());
        merged.setAllowedInternalCharacters(first.getAllowedInternalCharacters() | second.getAllowedInternalCharacters());
        merged.setAllowedFinalCharacter(first.getAllowedFinalCharacter() | second.getAllowedFinalCharacter());
        // These flags stay set only when both conventions set them, so a check that only one makes
        // is dropped.
        merged.setFinalSameAsInternal(first.getFinalSameAsInternal() && second.getFinalSameAsInternal());
        merged.setCheckMinimumLength(first.getCheckMinimumLength() && second.getCheckMinimumLength());
        // The bounds widen: minimums 3 and 5 give 3, and maximums 20 and 30 give 30.
        merged.setMinimumLength(Math.min(first.getMinimumLength(), second.getMinimumLength()));
        merged.setCheckMaximumLength(first.getCheckMaximumLength() && second.getCheckMaximumLength());
        merged.setMaximumLength(Math.max(first.getMaximumLength(), second.getMaximumLength()));
        return MergeStrategyResult.success(merged.encode());
    }
}
