package com.lanrivia.assist.eclipse.analysis.audit.util.names;

// Patterns for specifying recommended and valid dot- and slash- separated
// names for projects, packages, files, types, etc. 
public abstract class StructuredNamePattern
{
    /**
     * Returns the structured name pattern encoded by encodedString.
     * 
     * @param encodedString Cannot be <code>null</code>.
     * @return The encoded pattern, or <code>null</code> if the encoded pattern cannot be understood.
     */
    public static StructuredNamePattern fromEncoding(String encodedString)
    {
        // Only the "list:" form is understood.
        if (encodedString.startsWith("list:"))
        {
            return ListBasedStructuredNamePattern.fromEncoding(encodedString);
        }
        else
        {
            return null;
        }
    }

    public abstract StructureError findNonConformance(StructuredName name);

    public abstract String getEncoding();

    /**
     * Joins items with the separator and adds no trailing separator. An empty array appends
     * nothing.
     */
    protected void appendList(StringBuffer out, String[] items, char separator)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0)
            {
                out.append(separator);
            }
            out.append(items[i]);
        }
    }
}
