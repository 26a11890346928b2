package com.lanrivia.eclipse.analysis.similarcode.source;

import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Dummy sequence source for generic files.
 */
public class FileSource implements SequenceSource
{
    private IFile file;

    /**
     * Creates a file source.
     *
     * @param file the file to return as a sequence source
     */
    public FileSource(IFile file)
	{
		this.file = file;
	}

	/**
	 * Never usable for parsing: this always throws AssertionError, so a FileSource only identifies
	 * a resource.
	 */
	public int addToDatabase(CPMinerSequenceDatabase database,
							 SimilarCodeBracesMap bracesMap,
							 int startItemSetIndex,
							 int groupIndex)
		throws ParseException
    {
		throw new AssertionError("FileSource class cannot be used for parsing");
	}

    /**
     * Returns the file given to the constructor, unchanged.
     */
    public IResource getResource()
    {
        return this.file;
    }
}
