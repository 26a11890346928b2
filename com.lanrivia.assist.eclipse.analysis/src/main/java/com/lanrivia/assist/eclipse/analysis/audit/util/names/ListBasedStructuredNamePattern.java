/*
 * Checks a StructuredName against a pattern made of fixed prefix parts followed by positional
 * segment patterns, and converts the pattern to and from text. getEncoding writes "list:", then
 * the comma-separated prefix, then ";" and one NameSegmentPattern encoding for each segment, and
 * fromEncoding reads that form back. findNonConformance reports only the first mismatch it finds,
 * or null when the name fits.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util.names;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

public class ListBasedStructuredNamePattern
    extends StructuredNamePattern
{
    private String[] prefix;
    private NameSegmentPattern[] segmentPatterns;

    public ListBasedStructuredNamePattern(String[] prefix, NameSegmentPattern[] segmentPatterns)
    {
        this.prefix = prefix;
        this.segmentPatterns = segmentPatterns;
    }

    public static StructuredNamePattern fromEncoding(String encoding)
    {
        // Starting at index 5 skips the "list:" tag that StructuredNamePattern.fromEncoding
        // checked. The first part is the prefix list and every later part is one segment pattern,
        // so "list:com,example;pkg:ui,core" gives prefix [com, example] and one segment named pkg
        // that accepts ui or core.
        String[] segments = StringUtilities.splitString(encoding, 5, encoding.length(),
            ";", false, true);
        int segmentCount = segments.length - 1;
        // With no parts at all, the result is an empty pattern that every name conforms to.
        if (segmentCount < 0)
        {
            return new ListBasedStructuredNamePattern(new String[0], new NameSegmentPattern[0]);
        }
        String[] prefix = StringUtilities.splitString(segments[0], ",", false, true);
        NameSegmentPattern[] segmentPatterns
            = new NameSegmentPattern[segmentCount];
        for (int i = 0; i < segmentCount; i++)
        {
            segmentPatterns[i] = NameSegmentPattern.fromEncoding(segments[i + 1]);
        }
        return new ListBasedStructuredNamePattern(prefix, segmentPatterns);
    }

    public String[] getPrefix()
    {
        return prefix;
    }

    public NameSegmentPattern[] getNameSegmentPatterns()
    {
        return segmentPatterns;
    }

    public StructureError findNonConformance(StructuredName name)
    {
        NameSegment[] nameSegments = name.getNameSegments();
        int nameSegmentCount = nameSegments.length;

        int prefixCount = prefix.length;
        int segmentCount = segmentPatterns.length;
        for (int i = 0; i < prefixCount; i++)
        {
            if (i >= nameSegmentCount)
            {
                // A prefix has no NameSegmentPattern of its own, so a pseudo pattern named
                // "prefix" holding the expected part is built. This lets callers handle all four
                // error kinds the same way.
                NameSegmentPattern pseudoSegment = new NameSegmentPattern("prefix",
                    new String[] { prefix[i] });
                return new StructureError(StructureError.MISSING_PREFIX, pseudoSegment, null);
            }
            if (!StringUtilities.matches(prefix[i], nameSegments[i].getIdentifier()))
            {
                NameSegmentPattern pseudoSegment = new NameSegmentPattern("prefix",
                    new String[] { prefix[i] });
                return new StructureError(StructureError.INVALID_PREFIX, pseudoSegment,
                    nameSegments[i]);
            }
        }
        // Segment patterns are compared by position, starting right after the prefix. Name
        // segments past the last pattern are never checked, so a longer name can still conform.
        int nameIndex = prefixCount;
        for (int i = 0; i < segmentCount; i++)
        {
            if (nameIndex >= nameSegmentCount)
            {
                return new StructureError(StructureError.MISSING_SEGMENT, segmentPatterns[i],
                    null);
            }
            if (!segmentPatterns[i].isValid(nameSegments[nameIndex]))
            {
                return new StructureError(StructureError.INVALID_SEGMENT, segmentPatterns[i],
                    nameSegments[nameIndex]);
            }
            nameIndex++;
        }
        return null;
    }

    public String getEncoding()
    {
        StringBuffer buf = new StringBuffer(200);
        buf.append("list:");
        appendList(buf, prefix, ',');
        for (int i = 0; i < segmentPatterns.length; i++)
        {
            buf.append(';');
            segmentPatterns[i].writeEncodingOn(buf);
        }
        return buf.toString();
    }
}
