package com.lanrivia.assist.eclipse.pattern.util;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Base class for parsers that use XML data to construct their objects.
 *
 */
public abstract class XMLParser
{
	
	/**
	 * Returns the boolean value of the attribute.
	 */
	protected boolean getBooleanAttribute(XMLElement e, String name, boolean dflt) throws ParseException
	{
		String attValue = e.getValue(name);
		if (attValue == null)
			return dflt;

		// Case-sensitive exact match, so "TRUE" or " true" raises ParseException.
		if (attValue.equals("true"))
			return true;
		else
		if (attValue.equals("false"))
			return false;
		else
			throw new ParseException("Expected boolean value, found \"" + attValue + "\"");
	}
	
	/**
	 * Returns the integer value of the attribute.  If the attribute is missing the default value is used.  
	 */
	protected int getIntegerAttribute(XMLElement e, String name, int dflt)
	{
		String attValue = e.getValue(name);
		if (attValue == null)
			return dflt;

		// A non-numeric value throws the unchecked NumberFormatException, not ParseException.
		return Integer.parseInt(attValue);
	}

	/**
	 * Returns the String value of the attribute.  If the attribute is missing, null is returned.  
	 */
	protected String getStringAttribute(XMLElement e, String name)
	{
		String attValue = e.getValue(name);
		if (attValue == null)
			return null;
		
		attValue = StringUtilities.decodeEscapes(attValue);

		return attValue;
	}

	/**
	 * Returns the string list value of the attribute.
	 */
	protected String[] getStringListAttribute(XMLElement e, String name)
	{
		String attValue = e.getValue(name);
		if (attValue == null)
			return null;
		
		// Escapes are decoded before splitting on ",", so an escaped comma still separates items.
		attValue = StringUtilities.decodeEscapes(attValue);

		return StringUtilities.splitString(attValue, ",", true);
	}

	/**
	 * Creates a string from the XML element content.
	 */
	protected String getData(XMLCharData element)
	{
	  // Each line is trimmed, and lines are joined with "\n". Leading blank lines are dropped,
	  // while later blank lines are kept. E.g. "\n  a \n\n b" becomes "a\n\nb".
	  StringBuffer dataBuffer = new StringBuffer();
	  BufferedReader reader = new BufferedReader(new StringReader(element.getData()));
	  
	  try
	  {
	    for (String line = reader.readLine(); line != null; line = reader.readLine())
	    {
	      if (dataBuffer.length() > 0)
	        dataBuffer.append("\n");
	      dataBuffer.append(line.trim());
	    }
	  }
	  catch (IOException ex)
	  {
	    // There is an exception associated with a reader but not with a string.
	    // Just ignore it!
	  }
	  
	  return dataBuffer.toString();
	}

}
