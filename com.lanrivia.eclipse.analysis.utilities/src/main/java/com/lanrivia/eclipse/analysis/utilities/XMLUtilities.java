package com.lanrivia.eclipse.analysis.utilities;

public class XMLUtilities
{
	private XMLUtilities()
	{
		super();
	}

	/**
	 * Create XML escaping sequence(s) for a given character.
	 */
	public static String encodeData(char c)
	{
	    // Ten characters fit the longest output, "&#65535;".
	    StringBuffer buffer = new StringBuffer(10);
	    encodeCharOn(buffer, c, false);
	    return buffer.toString();
	}
	
	/**
	 * Create XML escaping sequence(s) for a given text.
	 */
	public static String encodeData(String text)
	{
		// Null encodes to the empty string.
		if (text == null) return ""; //$NON-NLS-1$
		
	    StringBuffer buffer = new StringBuffer(text.length()+10);
	    for (int i = 0; i < text.length(); i++)
	    {
	         encodeCharOn(buffer, text.charAt(i), false);
	    }
	    return buffer.toString();
	}

	/**
	 * Create escaping sequence(s) for a given text that is acceptable for
	 * html fragments, not strictly correct XML.
	 * e.g. Convert <, >, &, " as entities but DON'T convert '.
	 */
	public static String encodeHtmlData(String text)
	{
		if (text == null) return ""; //$NON-NLS-1$
		
	    StringBuffer buffer = new StringBuffer(text.length()+10);
	    for (int i = 0; i < text.length(); i++)
	    {
	         // Passing true leaves apostrophes literal.
	         encodeCharOn(buffer, text.charAt(i), true);
	    }
	    return buffer.toString();
	}

	/**
	 * Replaces the predefined XML entities (&amp;amp;, &amp;lt;, &amp;gt;,
	 * &amp;apos;, &amp;quot;) in the given text with their characters.
	 */
	public static String decodeData(String text)
	{
	    // Unlike the encoders, this requires non-null text.
	    StringBuffer buf = new StringBuffer(text.length()+10);
	    
	    for (int i = 0; i < text.length(); i++)
	    {
	    	char c = text.charAt(i);
	    	if (c == '&')
	    	{
	    		// Only the five named entities are decoded; numeric references such as "&#233;",
	    		// which encodeCharOn emits, are kept as written.
	    		int semicolon = text.indexOf(';', i + 1);
	    		if (semicolon != -1)
	    		{
	    			// try to decode the sequence
	    			String entName = text.substring(i + 1, semicolon);
	    			
	    			int charValue = -1;
	    			if ("amp".equals(entName))
	    				charValue = '&';
	    			else if ("lt".equals(entName))
	    				charValue = '<';
	    			else if ("gt".equals(entName))
	    				charValue = '>';
	    			else if ("apos".equals(entName))
	    				charValue = '\'';
	    			else if ("quot".equals(entName))
	    			    charValue = '"';
	    			
	    			if (charValue != -1)
	    			{
	    				buf.append((char)charValue);
	    				// The loop increment then moves past the semicolon, so "&amp;lt;" decodes
	    				// once, to "&lt;".
	    				i = semicolon;
	    			}
	    			else
	    			{
	    				// does not need to be escaped
	    				buf.append(c);
	    			}
	    		}
	    		else
	    		{
	    			// does not need to be escaped
	    			buf.append(c);
	    		}
	    	}
	    	else
	    	{
	    		// does not need to be escaped
	    		buf.append(c);
	    	}
	    }
	    
	    return buf.toString();
	}

	/**
	 * Handle escaping for the given character and append it to a buffer.
	 */
	private static void encodeCharOn(StringBuffer buffer, char c, boolean isHtml)
	{
	    // Each char above 0x7F becomes a decimal reference, for example 0xE9 becomes "&#233;", and
	    // each surrogate half gets its own reference. Control characters pass unchanged.
	    if (c > 0x7F)
	    {
	         buffer.append("&#");
	         buffer.append(Integer.toString(c));
	         buffer.append(';');
	    }
	    else
	    {
	         switch (c)
	         {
	              case '<': buffer.append("&lt;"); break;
	              case '>': buffer.append("&gt;"); break;
	              case '&': buffer.append("&amp;"); break;
	              case '\'': 
	            	  			if (isHtml)
	            	  				buffer.append(c);
	            	  			else
	            	  				buffer.append("&apos;");
	            	  			break;
	              case '"': buffer.append("&quot;"); break;
	              default: buffer.append(c);
	         }
	    }
	}
}
