/*
 * Builds JSP file information from a stream, reusing the XML file handling unchanged.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.io.IOException;
import java.io.InputStream;

public class JSPInfo extends XMLFileInfo
{
public JSPInfo( InputStream stream ) throws IOException
{
	super( stream );
}
	
}
