package com.lanrivia.eclipse.analysis.similarcode.source;

import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;

import org.eclipse.core.resources.IResource;

/**
 * Generic source for files that contain
 * sequences used by CPMiner.
 */
public interface SequenceSource
{
    /**
     * Implementations may return null, as NullSource does.
     */
    public IResource getResource();

	/**
	 * Parses the source and adds the
	 * resulting sequences to the database.
	 *
	 * @param database the sequence database to add the sequences to
	 * @return the number of sequences parsed
	 */
	public int addToDatabase(CPMinerSequenceDatabase database,
							 SimilarCodeBracesMap bracesMap,
							 int startItemSetIndex,
							 int groupIndex)
		throws ParseException;
}
