/*
 * Keeps one String instance per distinct value; the first request stores a new instance, and later
 * equal requests return that same one.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashMap;

public class SharedStringTable
{
	protected HashMap stringTable = new HashMap();
	
	
	public String getString( String string )
	{
		String sharedString = (String) stringTable.get( string );
		if ( sharedString == null )
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( string );
			sharedString = buffer.toString();
			stringTable.put( sharedString, sharedString );
		}
		return sharedString;
	}
}
