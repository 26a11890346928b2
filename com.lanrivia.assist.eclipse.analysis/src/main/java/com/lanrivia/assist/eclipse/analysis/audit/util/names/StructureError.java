/*
 * Describes the first way a StructuredName fails a pattern: the kind code below, the pattern that
 * was expected and the offending name segment, which ListBasedStructuredNamePattern leaves null
 * for the two MISSING kinds.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util.names;

public class StructureError
{
    private int kind;
    private NameSegmentPattern pattern;
    private NameSegment segment;

    public StructureError(int kind, NameSegmentPattern pattern, NameSegment segment)
    {
        this.kind = kind;
        this.pattern = pattern;
        this.segment = segment;
    }

    public int getKind()
    {
        return kind;
    }

    public NameSegmentPattern getPattern()
    {
        return pattern;
    }

    public NameSegment getNameSegment()
    {
        return segment;
    }

    public static final int INVALID_PREFIX = 0;
    public static final int INVALID_SEGMENT = 1;
    public static final int MISSING_PREFIX = 2;
    public static final int MISSING_SEGMENT = 3;
}
