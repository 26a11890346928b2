/*
 * Parses an XML file into a DOM Document, with external general entities, external parameter
 * entities and external DTD loading turned off. Any failure, such as a missing file, an
 * unsupported feature or malformed XML, is rethrown as an XMLException. Once opened, the reader is
 * always closed; a failure to close is only logged and does not replace the result or the
 * exception being thrown.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtilities
{
	private XMLUtilities()
	{
		//	Private constructor
	}
	
	
	public static Document parseDocument( File file ) throws XMLException
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader( new FileReader( file ) );
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//	Do not resolve external entities or load external DTDs
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			DocumentBuilder parser = factory.newDocumentBuilder();
			return parser.parse( new InputSource( reader ) );
		}
		catch ( Exception exception )
		{
			// Only the cause's toString text is passed on, which holds its class name and message;
			// the cause object itself is not attached.
			throw new XMLException( exception.toString() );
		}
		finally
		{
			if ( reader != null )
			{
				try
				{
					reader.close();
				}
				catch ( IOException exception )
				{
					Logger.log( "Failed to close reader on " + file.getPath(), exception );
				}
			}
		}
	}
}
