package com.lanrivia.eclipse.analysis.utilities;

public class URLUtilities
{
	private URLUtilities()
	{
		super();
	}
	
	/** 
	 * Encodes the given URL by converting all spaces to the hex value %20.
	 */
	public static String encodeURL(String urlString)
	{
		int length = urlString.length();
		StringBuffer encode = new StringBuffer(length + 20);
		for (int i = 0; i < length; i++)
		{
			final char c = urlString.charAt(i);
			// Only spaces are encoded; '%' and non-ASCII characters pass unchanged. Example: "a b"
			// becomes "a%20b".
			if (c == ' ')
			{
				encode.append("%20");
			}
			else
			{
				encode.append(c);
			}
		}
		return encode.toString();
	}
}
