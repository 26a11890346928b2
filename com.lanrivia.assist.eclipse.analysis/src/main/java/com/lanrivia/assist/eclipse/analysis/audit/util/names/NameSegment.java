package com.lanrivia.assist.eclipse.analysis.audit.util.names;

/**
 * One segment of a structured name, with the data that locates it (an offset in the name, or the
 * AST node of the segment).
 */
public class NameSegment
{
    private final String identifier;

    private final Object data;

    public NameSegment(String identifier, Object data)
    {
        this.identifier = identifier;
        this.data = data;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public Object getData()
    {
        return data;
    }
}
