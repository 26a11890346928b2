/*
 * Splits a name into an ordered array of NameSegment objects, built either from a separated string
 * or from a JDT Name node, so that patterns can test each part by position.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util.names;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

public class StructuredName
{
    private NameSegment[] segments;

    public StructuredName(NameSegment[] segments)
    {
        this.segments = segments;
    }

    public static StructuredName createName(String name, String segmentSeparator)
    {
        String[] segments = StringUtilities.splitString(name, segmentSeparator, false, true);
        int segmentCount = segments.length;

        // Each segment records its character offset in the original string, found by adding the
        // segment length and the separator length. For "a.bc.d" with "." the offsets are 0, 2 and
        // 5.
        int offset = 0;
        int separatorLength = segmentSeparator.length();
        NameSegment[] nameSegments = new NameSegment[segmentCount];
        for (int i = 0; i < segmentCount; i++)
        {
            String segmentName = segments[i];
            nameSegments[i] = new NameSegment(segmentName, new Integer(offset));
            offset += segmentName.length() + separatorLength;
        }

        return new StructuredName(nameSegments);
    }

    public static StructuredName createName(Name name)
    {
        ArrayList segments = new ArrayList();
        Name current = name;
        SimpleName simpleName;
        // A JDT qualified name nests to the left, so each pass takes the rightmost simple name and
        // inserts it at index 0. For a.b.c this adds c, then b, then a, ending as [a, b, c]. Each
        // segment keeps its SimpleName node in place of an offset.
        while (current instanceof QualifiedName)
        {
            QualifiedName qualifiedName = (QualifiedName) current;
            simpleName = qualifiedName.getName();
            current = qualifiedName.getQualifier();
            segments.add(0, new NameSegment(simpleName.getIdentifier(), simpleName));
        }
        if (current instanceof SimpleName)
        {
            simpleName = (SimpleName) current;
            segments.add(0, new NameSegment(simpleName.getIdentifier(), simpleName));
        }
        return new StructuredName((NameSegment[]) segments.toArray(new NameSegment[segments.size()]));
    }

    public NameSegment[] getNameSegments()
    {
        return segments;
    }
}
