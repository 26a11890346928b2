package com.lanrivia.assist.eclipse.analysis.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

/**
 * This class extends {@link BasicResourceInfo} to provide specific information 
 * on a compilation unit or compilation unit contents.
 */
public class CompilationUnitInfo extends BasicResourceInfo
{

/**
 * Matched as a plain substring anywhere in the source, not only inside javadoc comments.
 */
private static final String AUTHOR_TAG = "@author";
/**
 * Creates a new <code>CompilationUnitInfo</code> with the given source.
 * 
 * @param source  source of the compilation unit
 */
public CompilationUnitInfo( String source )
{
	super( source );
}
/**
 * Compute the values for the counters.
 * 
 * @param source  the source of the compilation unit
 */
protected void computeCounts( String source )
{
	// The parser keeps block-comment state from one line to the next, so it must be new for each
	// source and fed lines in order.
	CommentParser parser = new CommentParser();
	BufferedReader reader = new BufferedReader( new StringReader( source ) );

	int numLines = 0;
	int numEffectiveLines = 0;
	try
	{
		String line = reader.readLine();
		while( line != null )
		{
			// Counts every line readLine returns, so a final line break adds no extra line:
			// "a\nb\n" gives 2, "a\n\nb" gives 3.
			numLines++;
			if( parser.hasNonCommentContent( line ) )
				numEffectiveLines++;
			line = reader.readLine();
		}
	}
	catch( IOException e )
	{
		// reading from a string; ignored
	}
	// The raw length, including line terminators: "a\r\nb" gives 4.
	setCharacterCount( source.length() );
	setLineCount( numLines );
	setNonCommentLineCount( numEffectiveLines );
}
/**
 * Parse author information from a javadoc comment
 */
protected String[] parseAuthors( String source )
{
	// A set, so an author named twice in the source is returned once.
	HashSet authors = new HashSet();
	int index = source.indexOf( AUTHOR_TAG );
	while( index >= 0 )
	{
		// The returned index is never below index + AUTHOR_TAG.length(), so the next indexOf
		// search always moves forward and the loop ends.
		index = parseAuthors( source, index + AUTHOR_TAG.length(), authors );
		index = source.indexOf( AUTHOR_TAG, index );
	}
	// An empty array when the source has no author tag.
	return (String[])authors.toArray( new String[ authors.size() ] );
}
/**
 * Parse authors from one line only.
 * If the line contains more than one author,
 * the line is scanned so that only one author is parsed at one time.
 * The returned index indicates the start of the next search,
 * i.e. the end of the previous parsing.
 * 
 * @param source  the source of the file
 * @param startIndex  index where to start the parsing
 * @param authors  the set to which to add the found author strings
 * 
 * @return int  index of the end of the parsing
 */
private int parseAuthors( String source, int startIndex, HashSet authors )
{
	int len = source.length();
	int endIndex = startIndex;
	int startAuthor = skipWhiteSpace( source, endIndex, len );
	// A negative result from skipWhiteSpace ends the scan of this tag.
	while( startAuthor >= 0 )
	{
		endIndex = skipName( source, startAuthor, len );
		// When skipName consumes nothing, the index is bumped by one so the loop cannot stall on a
		// character that is not part of a name.
		if( startAuthor == endIndex )
			endIndex++;
		else
			authors.add( source.substring( startAuthor, endIndex ).trim() );
		startAuthor = skipWhiteSpace( source, endIndex, len );
	}
	return endIndex;
}
/**
 * Determine the index of the end of the author name from the startIndex.
 * The comment is assumed to end with a new line.
 * 
 * @return int  index where the author name string ends
 */
private int skipName( String source, int startIndex, int len )
{
	// A name runs until a line break or the first character that is not a letter, digit,
	// whitespace or one of "@._-". For "ab.c d, x" the name is "ab.c d".
	int index = startIndex;
	while( index < len )
	{
		char ch = source.charAt( index );
		switch( ch )
		{
			case '\r':
			case '\n':
				return index;
			default:
				if( Character.isLetterOrDigit( ch ) ||
					Character.isWhitespace( ch ) ||
					"@._-".indexOf( ch ) >= 0 )
				{
					index++;
				}
				else
					return index;
		}
	}
	// Reaching the end of the source without a line break ends the name there.
	return index;
}

/**
 * Holds state across lines; use one instance per source.
 */
public static class CommentParser
{
	protected boolean inComment = false;
	/**
	 * Get whether the last parsed line ended inside a comment.
	 */
	public boolean isInComment()
	{
		return inComment;
	}
	/**
	 * Check if the given line has non-comment content.
	 * 
	 * Lines of comments are ignored, as well as lines containing only whitespaces.
	 * Lines such as <code>x=y; // comment</code>
	 * and <code>int i; /*comment*\/</code>
	 * however are not ignored.
	 * 
	 * @param line  line to be parsed for comments.
	 * @return boolean  true if the line contains elements which are not within a comment
	 * 
	 */
	public boolean hasNonCommentContent( String line )
	{
		int startIndex;
		int commentEnd;
		int commentStart;
		int lineLength = line.length();
		
		startIndex = 0;
		boolean foundNonCommentText = false;
		while( startIndex < lineLength )
		{
			if( inComment )
			{
				commentEnd = findIndexAfterComment( line, startIndex );
				if( commentEnd < 0 )						// no comment end on this line
				{
					startIndex = lineLength;
				}
				else	// comment ends on this line
				{
					startIndex = commentEnd;
					inComment = false;
				}
			}
			else
			{
				commentStart = findStartOfComment( line, startIndex );
				if( commentStart < 0 )		// no comments on this line
				{
					// Trimmed so a line of only whitespace is not counted as content.
					String nonCommentText = line.substring( startIndex ).trim();
					if( nonCommentText.length() > 0 )
						foundNonCommentText = true;
					startIndex = lineLength;	// advance to end of line to exit loop
				}
				else
				{
					if( startIndex < commentStart )
					{
						String nonCommentText = line.substring( startIndex, commentStart ).trim();
						if( nonCommentText.length() > 0 )
							foundNonCommentText = true;
					}
					// Always in range: findStartOfComment returns an index only when a second
					// character follows it.
					char ch = line.charAt( commentStart + 1 );
					if( ch == '/' )
					{
						// this is a comment to the end of the line
						startIndex = lineLength;
					}
					else
					{
						inComment = true;
						startIndex = commentStart + 2;
					}
				}
			}
		}		
		return foundNonCommentText;
	}
	/**
	 * Return the index after the end of the comment
	 * in case inComment is true
	 * or -1 if the end of the comment is not on this line.
	 */
	private int findIndexAfterComment( String line, int startIndex )
	{
		int commentEnd = line.indexOf( "*/", startIndex );
		if( commentEnd >= 0 )
			return commentEnd + 2;
		return -1;	// no comment end on this line
	}
	/**
	 * Returns the first index inside line which is
	 * a comment signifier <code>/&#42;</code> or <code>//</code>. 
	 * Because we skip literals by using {@link #findEndOfLiteral(String, int, char)},
	 * this function might return <code>-1</code> in case the line ends with
	 * a <code>"</code> and no end-of-literal character was found.
	 * 
	 * @param startIndex  index to start the search from
	 * @param line  line where to search for comments  
	 * 
	 * @return int  the index of the comment or -1
	 */
	private int findStartOfComment( String line, int startIndex )
	{
		char ch;
		int startIndexLiteral;
		for( int index = startIndex; index < line.length(); index++ )
		{
			ch = line.charAt( index );
			// check for literals
			if( ch == '"' )
			{
				startIndexLiteral = index + 1;
				index = findEndOfLiteral( line, startIndexLiteral, '"' );
				// An unterminated literal returns -1, so the caller counts the rest of the line as
				// content.
				if( index < 0 )
					return -1;
			}
			else if( ch == '\'' )
			{
				startIndexLiteral = index + 1;
				index = findEndOfLiteral( line, startIndexLiteral, '\'' );
				if( index < 0 )
					return -1;
			}
			else if( ch == '/' && index + 1 < line.length() )
			{
				ch = line.charAt( index + 1 );
				if( ch == '/' || ch == '*' )
					return index;
			}
		}
		return -1;
	}
	/**
	 * Find the end of the character literal from startIndex in the string
	 * If no end can be found on this line, -1 is returned.
	 */
	private int findEndOfLiteral( String line, int startIndex, char delim )
	{
		int endIndex = line.indexOf( delim, startIndex );
		// The search starts at index 1 or later, so a result of 0 cannot occur. A delimiter
		// preceded by an odd number of backslashes is treated as escaped and the search continues.
		while( endIndex > 0 )
		{
			int slashes = 0;
			while( endIndex - 1 - slashes >= startIndex && line.charAt( endIndex - 1 - slashes ) == '\\' )
				slashes++;
			if( slashes % 2 == 0 )
			{
				// end of literal
				return endIndex;
			}
			endIndex = line.indexOf( delim, endIndex + 1 );
		}
		return -1;
	}
}
}
