package com.lanrivia.jlib.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * Contains utility methods useful for formatting Java code.
 * See static method getIndentationAt().
 */
public class FormattingUtils extends JLibUtils
{
	/**
	 * Returns the smallest indentation, in columns, over the lines of the string. Blank lines
	 * never lower the minimum, because getLineIndentation gives Integer.MAX_VALUE for them. Lines
	 * beginning with "//" in column 0 are ignored, but comment lines with whitespace before the
	 * "//" are counted.
	 */
	public static int getMinimumIndentation(String string, boolean includeFirstLine)
	{
		int minIndentation = Integer.MAX_VALUE;
		LineNumberReader lineReader = new LineNumberReader(new StringReader(string));
		try
		{
			if (!includeFirstLine)
			{
				// When the first line is excluded, an empty string returns 0 here.
				if (lineReader.readLine() == null)
					return 0;
			}
			String line;
			while ((line = lineReader.readLine()) != null)
			{
				if (line.startsWith("//"))
					continue; // Discount comment lines
				int lineIndentation = getLineIndentation(line);
				if (minIndentation > lineIndentation)
					minIndentation = lineIndentation;
			}
		}
		catch (IOException ex)
		{
			throw new LoggedRuntimeException("IOException when reading from string", ex);
		}

		// Still MAX_VALUE only when every line was blank or a column-0 comment, or there were no
		// lines; 0 is returned then.
		if (minIndentation == Integer.MAX_VALUE)
			return 0;
		
		return minIndentation;	
	}

	/**
	 * Returns the indentation of the line containing the specified position,
	 * or of the first following line that is not blank.
	 */
	public static int getIndentationAt(String string, int characterPosition)
	{
		// Starts at the beginning of the position's line. Blank lines yield MAX_VALUE, so the scan
		// moves to the next line. The whole rest of the string is passed, but getLineIndentation
		// stops at the first line terminator.
		int index = backupToStartOfLine(string, characterPosition);
		while (index < string.length())
		{
			int indent = getLineIndentation(string.substring(index));
			if (indent < Integer.MAX_VALUE)
				return indent;
			index = skipToNextLine(string, index);
		}
		// Reached when the position's line and all later lines are blank.
		return 0;
	}
	
	/**
	 * Uses the spaces-per-tab setting from FormattingProperties.
	 */
	public static int getLineIndentation(String string)
	{
		FormattingProperties props = FormattingProperties.getInstance();
		int spacesPerTab = props.getSpacesPerTab();		
		return getLineIndentation(string, spacesPerTab);
	}
		
	/**
	 * Counts columns of leading whitespace, with a tab advancing to the next multiple of
	 * spacesPerTab. With 4, "  \tx" gives 2, then 4. Returns Integer.MAX_VALUE for an empty or
	 * whitespace-only line, which callers treat as blank. spacesPerTab must be nonzero.
	 */
	public static int getLineIndentation(String string, int spacesPerTab)
	{
		int tabs = 0;
		for (int pos = 0; pos < string.length(); pos++)
		{
			char curChar = string.charAt(pos);
			if (!Character.isWhitespace(curChar))
				return tabs;
			if (curChar == '\r' || curChar == '\n')
				return Integer.MAX_VALUE;
			// Determine number of spaces added after each character
			if (curChar == '\t')
				tabs = (int)Math.floor(tabs / spacesPerTab) * spacesPerTab + spacesPerTab;
			else
				tabs++;
		}
		return Integer.MAX_VALUE;		
	}

	/**
	 * Returns the leading indentation of the line up to the last complete tab stop
	 */
	public static String getIndentString(String string, int tabValue)
	{
		int length = string.length();
		int lastReplaceableSpace = -1;
		int spaceCount = 0;

		for (int i = 0; i < length; i++)
		{
			char c = string.charAt(i);
			if (c == '\t')
			{
				spaceCount = 0;
				lastReplaceableSpace = i;
			}
			else if (Character.isSpaceChar(c))
			{
				spaceCount++;
				if (spaceCount == tabValue)
				{
					spaceCount = 0;
					lastReplaceableSpace = i;
				}
			}
			else
			{
				break;
			}
		}

		if (lastReplaceableSpace == -1)
			return "";
		
		if (lastReplaceableSpace == length)
			return string;

		return string.substring(0, lastReplaceableSpace + 1);

	}
	
	public static String getIndentationString()
	{
		FormattingProperties props = FormattingProperties.getInstance();
		if (props.getUseTabCharacter())
			return ONE_TAB;
		return getIndentationString(0, props.getSpacesPerTab());
	}

	/**
	 * When tabs are enabled, the column count is split into whole tabs plus leftover spaces. With
	 * spacesPerTab 4, indentation 10 becomes two tabs and two spaces.
	 */
	public static String getIndentationString(int indentation)
	{
		FormattingProperties props = FormattingProperties.getInstance();
		if (props.getUseTabCharacter())
		{
			int spacesPerTab = props.getSpacesPerTab();
			int tabCount = (int)Math.floor(indentation / spacesPerTab);
			int spaceCount = indentation - tabCount * spacesPerTab;
			return getIndentationString(tabCount, spaceCount);
		}
		return getIndentationString(0, indentation);
	}
	
	/**
	 * Common sizes come from literals so no buffer is built; other sizes are assembled.
	 */
	private static String getIndentationString(int tabCount, int spaceCount)
	{
		// Optimize common indentation strings
		if (spaceCount == 0)
		{
			switch (tabCount)
			{
				case 0 : return NO_SPACE;
				case 1 : return ONE_TAB;
				case 2 : return "\t\t";
				case 3 : return "\t\t\t";
				case 4 : return "\t\t\t\t";
				case 5 : return "\t\t\t\t\t";
				case 6 : return "\t\t\t\t\t\t";
				case 7 : return "\t\t\t\t\t\t\t";
				case 8 : return "\t\t\t\t\t\t\t\t";
				default : break;
			}
		}
		if (tabCount == 0)
		{
			switch (spaceCount)
			{
				case 0 : return NO_SPACE;
				case 1 : return ONE_SPACE;
				case 2 : return "  ";
				case 3 : return "   ";
				case 4 : return "    ";
				case 5 : return "     ";
				case 6 : return "      ";
				case 7 : return "       ";
				case 8 : return "        ";
				case 9 : return "         ";
				case 10: return "          ";
				case 11: return "           ";
				case 12: return "            ";
				case 13: return "             ";
				case 14: return "              ";
				case 15: return "               ";
				case 16: return "                ";
				case 17: return "                 ";
				case 18: return "                  ";
				default : break;
			}			
		}
		StringBuffer buf = new StringBuffer(tabCount + spaceCount);
		for (int i=0; i < tabCount; i++)
			buf.append('\t');
		for (int i=0; i < spaceCount; i++)
			buf.append(' ');
		return buf.toString();
	}
	
	/**
	 * Adds the specified amount of indentation to every line specified in the specified string
	 */
	public static String addIndentation(String string, int indentValue, boolean indentFirst)
	{
		StringBuffer buf = new StringBuffer(string.length());
		String indentStr = getIndentationString(indentValue);

		// Copy first line
		int index = 0;
		if (!indentFirst)
			index = appendUpToNextLine(string, index, buf);

		// Indent each subsequent line
		while (index < string.length())
		{
			buf.append(indentStr);
			index = appendUpToNextLine(string, index, buf);
		}

		return buf.toString();
	}

	
	/**
	 * Removes the specified amount of indentation from every line specified in the specified string
	 */
	public static String trimIndentation(String string, int indentValue, boolean trimFirst)
	{
		StringBuffer buf = new StringBuffer(string.length());

		// Copy first line
		int index = 0;
		if (!trimFirst)
			index = appendUpToNextLine(string, index, buf);

		// Trim each subsequent line
		while (index < string.length())
		{
			index = skipIndentation(string, index, indentValue, buf);
			index = appendUpToNextLine(string, index, buf);
		}
		return buf.toString();
	}
	
	/**
	 * Returns the first non-blank line with surrounding whitespace removed, adding " ..." if more
	 * text follows. "  foo \n bar" becomes "foo ...". An empty string gives "".
	 */
	public static String trimToFirstLine(String string)
	{
		int start = 0;
		while (start < string.length() && Character.isWhitespace(string.charAt(start)))
			start++;
		int end = start;
		boolean multiline = false;
		while (end < string.length())
		{
			char curChar = string.charAt(end);
			if (curChar == '\r' || curChar == '\n')
			{
				multiline = string.substring(end).trim().length() > 0;
				break;
			}
			end++;
		}
		while (end > start && Character.isWhitespace(string.charAt(end - 1)))
			end--;

		string = string.substring(start, end);
		if (multiline)
			string += " ...";
		return string;
	}
	
	/**
	 * Appends the contents of the specified text string into the specified string buffer,
	 * prefixing each line after the first with the specified indentStr.
	 */
	public static void appendLines(String text, String indentStr, StringBuffer buf)
	{
		// Copy first line
		int index = appendUpToNextLine(text, 0, buf);

		// Indent each subsequent line
		while (index < text.length())
		{
			buf.append(indentStr);
			index = appendUpToNextLine(text, index, buf);
		}
		
	}
		
	/**
	 * Appends all characters to the next line (or end of string) and returns the index of the next line.
	 */
	public static int appendUpToNextLine(String string, int start, StringBuffer buf)
	{
		int end = skipToNextLine(string, start);
		buf.append(string.substring(start, end));
		return end;
	}
	
	/**
	 * Removes the specified number of characters of left margin but only appends characters
	 * that would remain after removing the specified indentation.  Returns the index
	 * of first non-indentation character to the right of the indentation value.
	 */
	public static int skipIndentation(String string, int start, int indentValue, StringBuffer buf)
	{
		// Scan for non-indentation character, don't copy indentation or excess spaces added because of tabs
		int spaceCount = 0;
		int spacesPerTab = FormattingProperties.getInstance().getSpacesPerTab();
		if (indentValue == 0)
			return start;

		for (int index = start; index < string.length(); index++)
		{
			char curChar = string.charAt(index);
			if (curChar == '\t')
			{
				spaceCount = (int)Math.floor(spaceCount / spacesPerTab) * spacesPerTab + spacesPerTab;
				// Copy excess added over indentation value
				while (spaceCount > indentValue)
				{
					buf.append(' ');
					spaceCount--;
				}
				if (spaceCount == indentValue)
					return index + 1;
			}
			else if (Character.isWhitespace(curChar) && curChar != '\r' && curChar != '\n')
			{
				spaceCount++; // omitted from output
				if (spaceCount == indentValue)
					return index + 1;
			}
			else
			{
				// Non-indentation character
				return index; // Return position before adding non-indentation character to buffer
			}
		}
		return string.length();
	}
	
	/**
	 * Returns the index of the first character position of the current line
	 * (the position after the preceding newline, or 0 if there is none)
	 */
	public static int backupToStartOfLine(String string, int reference)
	{
		int index = reference - 1;
		while (index >= 0)
		{
			char curChar = string.charAt(index);
			if (curChar == '\r' || curChar == '\n')
				return index + 1;
			index--;
		}
		return 0;
	}

	/**
	 * Returns the position after the next line terminator (\r, \n, \r\n or \n\r),
	 * or the length of the string if there is none
	 */
	public static int skipToNextLine(String string, int reference)
	{
		int index = reference;
		while (index < string.length())
		{
			char curChar = string.charAt(index);
			if (curChar == '\r')
			{
				index++;
				if (index < string.length() && string.charAt(index) == '\n')
					index++;
				return index;
			}
			if (curChar == '\n')
			{
				index++;
				if (index < string.length() && string.charAt(index) == '\r')
					index++;
				return index;
			}
			index++;
		}
		return string.length();
	}
}
