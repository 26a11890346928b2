package com.lanrivia.assist.eclipse.ant.util;

/**
 * Simple base-64 encoder.
 */
public class Base64Encoder
{
    private final static String mappings = 
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private final static String filler = "=";

    /**
     * Create a base64 encoded string from an array
     * of bytes.
     */
    public static String encode(byte[] contents)
    {
        StringBuffer result = new StringBuffer();
        int c1, c2, c3;

        for (int i=0; i < contents.length; i+=3)
        {
            if (result.length() == 76)
                result.append("\n\r"); // line break after the first 76 chars

            // add the first base64 character
            c1 = contents[i];
            result.append(mappings.charAt ((c1 & 0xFC) >> 2));

            // add the second base64 character
            c2 = (c1 & 0x03) << 4;

            // if we're at the end, return...
            if (i + 1 >= contents.length)
            {
                result.append(mappings.charAt (c2));
                result.append (filler);
                result.append (filler);
                return result.toString ();
            }

            // otherwise add the second base64 character
            c1 = contents[i+1];
            c2 |= (c1 & 0xF0) >> 4;
            result.append(mappings.charAt(c2));

            // add the third base64 character
            c3 = (c1 & 0x0F) << 2;

            // if we're at the end, return...
            if (i + 2 >= contents.length)
            {
                result.append(mappings.charAt(c3));
                result.append(filler);
                return result.toString();
            }

            // otherwise keep going...
            c1 = contents[i+2];
            c3 |= (c1 & 0xC0) >> 6;
            result.append(mappings.charAt(c3));

            // add the fourth base64 character
            c2 = c1 & 0x3F;
            result.append(mappings.charAt(c2));
        }

        return result.toString();
    }
}
