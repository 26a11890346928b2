/*
 * Counts the characters, lines and non-comment lines of a property file's text and stores them
 * through the inherited setters.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Information on a property file: lines that start with '#' or '!' are comments.
 */
public class PropertyFileInfo extends BasicResourceInfo
{
public PropertyFileInfo( InputStream stream ) throws IOException
{
	super( stream );
}

protected void computeCounts( String source )
{
	BufferedReader reader = new BufferedReader( new StringReader( source ) );
	int numLines = 0;
	int numEffectiveLines = 0;
	try
	{
		String line = reader.readLine();
		while( line != null )
		{
			numLines++;
			// Trimming first makes an indented "  # note" a comment and a blank line not
			// effective; e.g. "a=1", "", " !x" gives 3 lines, 1 effective.
			line = line.trim();
			if( line.length() > 0 && line.charAt( 0 ) != '#' && line.charAt( 0 ) != '!' )
				numEffectiveLines++;
			line = reader.readLine();
		}
	}
	catch( IOException e )
	{
		// reading from a string; ignored
	}
	// The character count is the whole source length, line terminators included.
	setCharacterCount( source.length() );
	setLineCount( numLines );
	setNonCommentLineCount( numEffectiveLines );
}
}
