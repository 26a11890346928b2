package com.lanrivia.assist.eclipse.analysis.audit.util;

/**
 * A range of characters in a source, from a start index to an end index.
 */
public class CharacterRange
{
    private final int startIndex;

    private final int endIndex;

    public CharacterRange(int startIndex, int endIndex)
    {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    /**
     * Answer whether the range holds no character.
     */
    public boolean isEmpty()
    {
        return endIndex <= startIndex;
    }
}
