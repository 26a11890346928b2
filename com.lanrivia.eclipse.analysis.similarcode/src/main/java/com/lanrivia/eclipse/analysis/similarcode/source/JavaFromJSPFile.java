package com.lanrivia.eclipse.analysis.similarcode.source;

import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;
import com.lanrivia.eclipse.analysis.similarcode.parser.java.JavaSourceParser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Parses a sequence from a source in a JSP file
 * and adds it to the database.
 */
public class JavaFromJSPFile implements SequenceSource
{
	private IFile jspFile;

	private SourceParserParameters parserPreferences;

	/**
	 * Creates a JSP source object.
	 *
	 * @param jspFile the .jsp file containing Java code to parse and return as a sequence source
	 * @param parserPreferences the similar code parameters for parsing
	 */
	public JavaFromJSPFile(IFile jspFile,
						   SourceParserParameters parserPreferences)
	{
		this.jspFile = jspFile;

		this.parserPreferences = parserPreferences;
	}

	/**
	 * Both this and getJSPFile return the same file given to the constructor.
	 */
	public IResource getResource()
	{
		return this.jspFile;
	}

	public IFile getJSPFile()
	{
		return this.jspFile;
	}

	/**
	 * Parses the JSP file and adds the
	 * resulting item sets to the database.
	 *
	 * @param database the sequence database to add the sequence to
	 * @return the number of sequences parsed
	 */
	public int addToDatabase(CPMinerSequenceDatabase database,
							 SimilarCodeBracesMap bracesMap,
							 int startItemSetIndex,
							 int groupIndex)
		throws ParseException
	{
		// Unlike JavaFile, the JSP route passes the braces map before the parser parameters. Keep
		// this argument order when editing.
		return JavaSourceParser.parseJSP(database,
										 bracesMap,
										 this.parserPreferences,
										 this,
										 startItemSetIndex,
										 groupIndex);
	}
}
