package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashSet;

public class SourceCodeUtilities
{
	public final static int INVALID_INDEX = -1;
	
	public final static String DEFAULT_END_OF_LINE = System.getProperty( "line.separator", "\n" );
	
	
	private SourceCodeUtilities()
	{
		//	Private constructor
	}

	
	/**
	 * index must lie within source, or charAt throws. If index is itself on a CR or NL, the result
	 * is the position just after it. For example, "ab\ncd" with index 4 or 2 gives 3.
	 */
	public static int beginningOfLineContaining( String source, int index )
	{
		int newIndex = index;
		char currentChar = source.charAt( newIndex );
		// Stops at 0 as well, so a first line without a break before it starts at 0.
		while ( newIndex > 0 && currentChar != '\r' && currentChar != '\n' )
		{
			newIndex--;
			currentChar = source.charAt( newIndex );
		}
		
		//	CR or NL, thus start after it
		if ( currentChar == '\r' || currentChar == '\n' )
			newIndex++;		//	Note that this implicitly handles both CR/NL and NL-only endings

		return newIndex;
	}

	
	/**
	 * Returns the index of the line's ending CR or NL, or the CR of a CR/NL pair. When the line
	 * runs to the end of source, it returns length - 1. For example, "ab\r\ncd" with index 0 or 3
	 * gives 2. An empty source throws.
	 */
	public static int endOfLineContaining( String source, int index )
	{
		//	Start with the last possible character index:  (source.length() - 1).
		int maxIndex = source.length() - 1;
		int newIndex = index;
		char currentChar = source.charAt( newIndex );
		while ( newIndex < maxIndex && currentChar != '\r' && currentChar != '\n' )
		{
			newIndex++;
			currentChar = source.charAt( newIndex );
		}
		
		if ( currentChar == '\n' )
		{
			if ( newIndex > 0 && source.charAt( newIndex - 1 ) == '\r' )
			{
				//	This is the NL of a CR/NL pair.  Point at the CR
				newIndex--;
			}
		}

		return newIndex;
	}

	
	/**
	 * Returns the leading spaces and tabs of the line holding index, e.g. "\tx" gives "\t".
	 */
	public static String indentationOnLine( String source, int index )
	{
		int length = source.length();
		int start = SourceCodeUtilities.beginningOfLineContaining( source, index );
		int end = start;

		while ( end < length )
		{
			char currentChar = source.charAt( end );
			if ( currentChar == ' ' || currentChar == '\t' )
				end++;
			else
				return source.substring( start, end );			
		}

		return source.substring( start, end );
	}


	public static String getEndOfLineForSource( String source )
	{
		HashSet existingMarkers = new HashSet();

		int length = source.length();
		int index = 0;
		while ( index < length )
		{
			char currentChar = source.charAt( index++ );
			if ( currentChar == '\r' )
			{
				// A CR followed by NL counts as one "\r\n" marker, not as a CR and an NL.
				if ( index < length && source.charAt( index ) == '\n' )
				{
					index++;
					existingMarkers.add( "\r\n" );
				}
				else
					existingMarkers.add( "\r" );
			}
			else if ( currentChar == '\n' )
				existingMarkers.add( "\n" );
		}

		//	Prefer to use the platform default if it's available;  fall back
		//	to any other type otherwise, or to the only type available if
		//	there's only one.
		String eol;
		if ( existingMarkers.isEmpty() )
			eol = DEFAULT_END_OF_LINE;
		else
		{
			if ( existingMarkers.contains( DEFAULT_END_OF_LINE ) )
				eol = DEFAULT_END_OF_LINE;
			else
				eol = (String) existingMarkers.iterator().next();
		}

		return eol;
	}
}
