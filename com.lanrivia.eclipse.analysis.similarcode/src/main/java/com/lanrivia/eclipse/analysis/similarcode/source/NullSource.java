/*
 * Placeholder sequence source with no backing resource: getResource yields null and addToDatabase
 * throws AssertionError, so it can fill a field but cannot be parsed.
 */
package com.lanrivia.eclipse.analysis.similarcode.source;

import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;

import org.eclipse.core.resources.IResource;

/**
 * Dummy source object used for initialization.
 */
public class NullSource implements SequenceSource
{
	public NullSource() {}

	public int addToDatabase(CPMinerSequenceDatabase database,
							 SimilarCodeBracesMap bracesMap,
							 int startItemSetIndex,
							 int groupIndex)
		throws ParseException
	{
		throw new AssertionError("NullSource class cannot be used for parsing");
	}

    public IResource getResource()
    {
        // Callers get null here because no resource exists.
        return null;
    }
}
