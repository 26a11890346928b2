/*
 * Holds one named position in a structured name together with the identifiers allowed there, and
 * converts it to and from its text encoding.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util.names;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

// The structure for this specific segment in a name. 
public class NameSegmentPattern
{
    private String segmentName;
    private String [] validNames;

    public NameSegmentPattern(String segmentName, String [] validNames)
    {
        this.segmentName = segmentName;
        this.validNames = validNames;
    }

    /**
     * Text before the first ':' is the segment name and the rest is the comma list, so
     * "pkg:ui,core" gives name pkg with [ui, core]. With no ':' the name is empty.
     */
    public static NameSegmentPattern fromEncoding(String segmentEncoding)
    {
        int index = segmentEncoding.indexOf(":");
        String segmentName;
        String [] validNames;
        if (index < 0)
        {
            segmentName = "";
            validNames = StringUtilities.splitString(segmentEncoding, ",", false, true);
        }
        else
        {
            segmentName = segmentEncoding.substring(0, index);
            validNames = StringUtilities.splitString(segmentEncoding, index + 1,
                segmentEncoding.length(), ",", false, true);
        }
        return new NameSegmentPattern(segmentName, validNames);
    }

    public String getSegmentName()
    {
        return segmentName;
    }

    public String [] getValidNames()
    {
        return validNames;
    }

    public boolean isValid(NameSegment segment)
    {
        // A segment is valid if any allowed entry matches its identifier, so an empty list rejects
        // every segment.
        for (int i = 0; i < validNames.length; i++)
        {
            if (StringUtilities.matches(validNames[i], segment.getIdentifier()))
            {
                return true;
            }
        }
        return false;
    }

    public void writeEncodingOn(StringBuffer out)
    {
        out.append(segmentName);
        // The ':' is always written, so an empty name encodes as ":a,b", which fromEncoding reads
        // back as name "" through substring(0, 0).
        out.append(':');
        for (int i = 0; i < validNames.length; i++)
        {
            if (i > 0)
            {
                out.append(',');
            }
            out.append(validNames[i]);
        }
    }
}
