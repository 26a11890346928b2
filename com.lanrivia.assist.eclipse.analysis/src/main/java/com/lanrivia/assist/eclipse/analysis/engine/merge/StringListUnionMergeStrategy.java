package com.lanrivia.assist.eclipse.analysis.engine.merge;

import java.util.LinkedHashSet;
import java.util.Set;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

/**
 * Merges two lists, each written as one string with the elements separated by a separator, into
 * their union: the elements of the first list followed by the new elements of the second.
 */
public class StringListUnionMergeStrategy extends MergeStrategy
{
    private final String separator;

    public StringListUnionMergeStrategy(String separator)
    {
        this.separator = separator;
    }

    public MergeStrategyResult merge(String firstValue, String secondValue)
    {
        Set union = new LinkedHashSet();
        addAll(union, firstValue);
        addAll(union, secondValue);
        return MergeStrategyResult.success(StringUtilities.mergeStrings((String[]) union.toArray(new String[union.size()]), separator));
    }

    private void addAll(Set union, String list)
    {
        if (list == null)
        {
            return;
        }
        String[] elements = StringUtilities.splitString(list, separator, true, false);
        for (int i = 0; i < elements.length; i++)
        {
            union.add(elements[i]);
        }
    }
}
