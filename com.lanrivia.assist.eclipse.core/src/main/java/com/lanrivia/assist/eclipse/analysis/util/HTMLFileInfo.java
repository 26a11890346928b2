package com.lanrivia.assist.eclipse.analysis.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * This class extends {@link BasicResourceInfo} to provide specific information 
 * on a html file or html file contents.
 */
public class HTMLFileInfo extends BasicResourceInfo
{

/**
 * Creates a new <code>HTMLFileInfo</code> with the given source file.
 * 
 * @param stream  contents stream of the html file
 */
public HTMLFileInfo( InputStream stream ) throws IOException
{
	super( stream );
}
/**
 * Compute the values for the counters.
 * 
 * @param source  the contents of the html file
 */
protected void computeCounts( String source )
{
	// This uses the HTML CommentParser nested in this class, which looks for "<!--" and "-->".
	CommentParser parser = new CommentParser();
	BufferedReader reader = new BufferedReader( new StringReader( source ) );

	int numLines = 0;
	int numEffectiveLines = 0;
	try
	{
		String line = reader.readLine();
		while( line != null )
		{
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
	setCharacterCount( source.length() );
	setLineCount( numLines );
	setNonCommentLineCount( numEffectiveLines );
}

public static class CommentParser
{
	/**
	 * Holds state across lines; use one instance per source.
	 */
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
	 * Lines such as <code>&lt;p&gt; &lt;!-- comment --&gt;</code>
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
					// Scanning resumes just after "-->", so markup following a comment on the same
					// line still counts.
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
					// Skips all four opening characters so their dashes cannot form part of a
					// closing "-->". For example, "<!-->" does not close the comment.
					startIndex = commentStart + 4;
					inComment = true;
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
		int commentEnd = line.indexOf( "-->", startIndex );
		if( commentEnd >= 0 )
			return commentEnd + 3;
		return -1;	// no comment end on this line
	}
	/**
	 * Returns the first index inside line which is
	 * a comment signifier <code>&lt;!--</code>. 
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
		// Any ' or " starts a literal that is skipped, so "<!--" inside a quoted value is not
		// taken as a comment.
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
			else if( ch == '<' && ( index + 3 < line.length() ) )
			{
				if( line.charAt( index + 1 ) == '!' &&
					line.charAt( index + 2 ) == '-' &&
					line.charAt( index + 3 ) == '-' )
				{
					return index;
				}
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
		// Unlike the Java parser, a backslash does not escape the delimiter here.
		return line.indexOf( delim, startIndex );
	}
}
}
