package com.lanrivia.assist.eclipse.analysis.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Information on an XML file: XML comments have the same &lt;!-- --&gt; form as HTML ones, so the
 * counts are those of {@link HTMLFileInfo}.
 */
public class XMLFileInfo extends HTMLFileInfo
{
public XMLFileInfo( InputStream stream ) throws IOException
{
	super( stream );
}
}
