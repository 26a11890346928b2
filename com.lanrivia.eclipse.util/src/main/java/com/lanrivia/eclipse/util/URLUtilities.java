/*
 * Resolves bundle URLs to local file URLs through FileLocator and percent-encodes spaces in URL
 * strings; the two helpers are independent.
 */
package com.lanrivia.eclipse.util;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * 
 * URL helpers: resolves urls to file urls and encodes spaces in urls.
 * 
 */
public class URLUtilities
{
  private URLUtilities()
  {
  }

  public static URL toFileURL(URL url) throws IOException
  {
    return FileLocator.toFileURL(url);
  }

  public static String encodeURL(String urlString)
  {
    int urlLength = urlString.length();
    // Each space grows the output by two characters, so the extra 20 covers up to ten spaces
    // before the buffer must grow.
    StringBuffer encodedURLBuffer = new StringBuffer(urlLength + 20);

    for (int charIndex = 0; charIndex < urlLength; charIndex++)
    {
      char ch = urlString.charAt(charIndex);

      // Only spaces are encoded, so "a b" becomes "a%20b", and characters such as '%' or '#' pass
      // through unchanged.
      if (ch == ' ')
      {
        encodedURLBuffer.append("%20");
      }
      else
      {
        encodedURLBuffer.append(ch);
      }
    }

    return encodedURLBuffer.toString();
  }
}
