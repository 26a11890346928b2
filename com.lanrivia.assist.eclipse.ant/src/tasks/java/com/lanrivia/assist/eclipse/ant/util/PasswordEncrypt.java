package com.lanrivia.assist.eclipse.ant.util;

/**
 * Simple password encryption class
 */
public class PasswordEncrypt
{
	public final static String DEFAULT_KEY = "showtime";
    
    /**
     * Performs the encryption.
     * @param inString  the password
     * @param keyString  the password encryption key
     * @return   the encrypted password
     */
	public static String encrypt(String inString, String keyString)
	{
		String outString = "";
		int len = inString.length();
		for (int i = 0;i < len;i++)
		{
			char c = inString.charAt(len - i - 1);
			char d = keyString.charAt((i%keyString.length()));
			outString += (char) (c + d);
		}
		return outString;
	}
    
    /**
     * Performs the decryption
     * @param inString  the encrypted password
     * @param keyString  the password encryption key
     * @return   the password in plain text
     */
	public static String decrypt(String inString, String keyString)
	{
		String outString = "";
		int len = inString.length();
		for (int i = 0;i < len;i++)
		{
			char c = inString.charAt(len - i - 1);
			char d = keyString.charAt((len - i - 1)%keyString.length());
			outString +=  (char) (c - d);
		}
		return outString;
	}

    public static String getDefaultKey()
    {
        return DEFAULT_KEY;
    }
}
