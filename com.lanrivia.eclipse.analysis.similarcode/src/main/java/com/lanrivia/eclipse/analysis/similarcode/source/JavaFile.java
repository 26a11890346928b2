package com.lanrivia.eclipse.analysis.similarcode.source;

import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;
import com.lanrivia.eclipse.analysis.similarcode.parser.java.JavaSourceParser;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Parses a compilation unit with JavaSourceParser and adds the
 * resulting sequence to the database.
 */
public class JavaFile implements SequenceSource
{
	private ICompilationUnit compilationUnit;

	private SourceParserParameters parserPreferences;

	public JavaFile(ICompilationUnit compilationUnit,
					SourceParserParameters parserPreferences)
	{
		this.compilationUnit = compilationUnit;

		this.parserPreferences = parserPreferences;
	}

	/**
	 * Never returns null. If the Java model lookup fails, the error is logged and swallowed. It
	 * then surfaces as the NullPointerException below, as does a unit with no corresponding
	 * resource.
	 */
	public IResource getResource()
    {
        IResource res = null;
        try
		{
            res = compilationUnit.getCorrespondingResource();
		}
		catch (JavaModelException x)
		{
			SimilarCodeAnalyzer.swallow(x, "Error while getting resource from Java model" + compilationUnit);
		}

        // Callers can rely on a non-null resource, or an exception.
        if (res == null) {
            throw new NullPointerException("Cannot retrieve resource from a compilation unit.");
        }

        return res;
	}

	public ICompilationUnit getCompilationUnit()
	{
		return this.compilationUnit;
	}

	/**
	 * Parses the compilation unit and adds the
	 * resulting item sets to the database.
	 *
	 * @param database the database to add the item sets to
	 * @return the number of item sets parsed
	 */
	public int addToDatabase(CPMinerSequenceDatabase database,
							 SimilarCodeBracesMap bracesMap,
							 int startItemSetIndex,
							 int groupIndex)
		throws ParseException
	{
		// Returns the count reported by JavaSourceParser. The start index and group index are
		// handed through unchanged, and this object is passed as the source.
		return JavaSourceParser.parseCompilationUnit(database,
													 this.parserPreferences,
													 this,
													 bracesMap, startItemSetIndex, groupIndex);
	}

    /**
     * Identifies the source by its compilation unit path, which must not be null.
     */
    public String toString()
	{
		return this.compilationUnit.getPath().toString();
	}
}
