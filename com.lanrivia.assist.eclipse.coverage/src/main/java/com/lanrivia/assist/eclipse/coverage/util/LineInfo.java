package com.lanrivia.assist.eclipse.coverage.util;

import java.util.ArrayList;

/**
 * This class encapsulate information about a line such as the starting offset, the ending offset,
 * the length and the indentation depth.
 *  
 */
public class LineInfo
{
	private int lineStart;
	private int lineEnd;
	/**
	 * A value below lineStart means no "//" comment was found on the line; the getters then fall
	 * back to the line end.
	 */
	private int logicalLineEnd = 0;
	private int endOfLineCount;
	private int tabCount;
	
	public LineInfo(int lineStart, int lineEnd, int logicalLineEnd, int endOfLineCount, int tabCount) {
		this.lineStart = lineStart;
		this.lineEnd = lineEnd;
		this.logicalLineEnd = logicalLineEnd;
		this.endOfLineCount = endOfLineCount;
		this.tabCount = tabCount;
	}
	
	/**
	 * Parse the specified source to get the line info for each line.
	 */
	public static LineInfo[] getLineInfo(String source) {
		return parseLineInfo(source);
	}
	
	/**
	 * Returns the offset where the line starts.
	 */
	public int getLineStart() {
		return lineStart;
	}
	
	/**
	 * Returns the offset where the line ends.
	 */
	public int getLineEnd() {
		return lineEnd;
	}
	
	/**
	 * Returns the offset where the code in this line ends, before any trailing line comment,
	 * or the line end if there is no such comment.
	 */
	public int getLogicalLineEnd() {
		if (logicalLineEnd < lineStart) {
			return getLineEnd();
		}
		return logicalLineEnd;
	}
	
	/**
	 * Returns the number of tabs on the line.
	 */
	public int getTabCount() {
		return tabCount;
	}

	/**
	 * Calculate and return the length of this line in characters, excluding the line terminator.
	 * 
	 * @return The length of this line in characters.
	 */
	public int getLineLength() {
		// lineEnd is the offset of the last terminator character, so the terminator count is
		// subtracted. For "ab\r\n" at offset 0: lineEnd 3, count 2, length 3 - 0 - 2 + 1 = 2.
		return lineEnd - lineStart - endOfLineCount + 1;
	}
	
	public int getLogicalLineLength() {
		if (logicalLineEnd < lineStart) {
			return getLineLength();
		}
		return logicalLineEnd - lineStart;
	}
	
	/**
	 * This method parses the input to compute the line infos. It looks for new line characters and ignores
	 * comment markers inside of string and character literals. 
	 * 
	 * @param input the input from which to compute the line infos
	 * @return an array of LineInfo objects describing the lines in the specified input
	 */
	private static LineInfo[] parseLineInfo(String input)
	{
		// Null input yields null and empty input an empty array. Text after the last line
		// terminator produces no entry.
		if (input == null) return null;
		
		ArrayList result = new ArrayList();
		int lineStart = 0;
		int logicalLineEnd = -1;
		int i = 0;
		char ch;
		int length = input.length();
		int tabCount = 0;
		int endOfLineCount = 0;
		boolean firstNonWhitespace = true;
		boolean inCharacterLiteral = false;
		boolean inStringLiteral = false;
		boolean inComment = false;

		while(i < length)
		{
			ch = input.charAt(i++);
		
			switch(ch)
			{
			// A lone '\r' also ends a line by falling through to the '\n' case; "\r\n" is consumed
			// as one terminator and counted as two characters.
			case '\r':
				if(i < length && (input.charAt(i) == '\n')) {
					i++;
					endOfLineCount++;
				}
			case '\n':
				endOfLineCount++;
				result.add(new LineInfo(lineStart, i - 1, logicalLineEnd, endOfLineCount, tabCount));
				lineStart = i;
				logicalLineEnd = -1;
				tabCount = 0;
				endOfLineCount = 0;
				firstNonWhitespace = true;
				// Literal state is reset at each line end so an unbalanced quote affects only its
				// own line.
				inCharacterLiteral = false;
				inStringLiteral = false;
				break;
			case '*':
				if (inComment && i < length && input.charAt(i) == '/') {
					inComment = false;
					i++;
				}
				break;
			case '/':
				if (!inStringLiteral && !inCharacterLiteral && i < length && input.charAt(i) == '/') {
					// i - 2 is the character before "//"; the result is the offset just past the
					// last non-blank character before the comment.
					logicalLineEnd = reverseSkipSpacesAndTabs(input, i - 2, lineStart);
					i++;
					skipSpacesAndTabs(input, i, length);
				}
				else if (!inStringLiteral && !inCharacterLiteral && i < length && input.charAt(i) == '*') {
					inComment = true;
					i++;
				}
				break;
			case '"':
				if (!inCharacterLiteral) {
					inStringLiteral = !inStringLiteral;
				}
				break;
			case '\'':
				if (!inStringLiteral) {
					inCharacterLiteral = !inCharacterLiteral;
				}
				break;
			case '\\':
				// Skipping an escaped quote keeps it from toggling the literal state.
				if(i < length &&(input.charAt(i) == '"' || input.charAt(i) == '\'')) i++;
				break;
			case '\t':
				// Counts every tab on the line, not just the indentation.
				tabCount++;
				break;
			default:
				break;
			}

			if (firstNonWhitespace && !Character.isWhitespace(ch)) {
				firstNonWhitespace = false;
			}
		}

		return (LineInfo[])result.toArray(new LineInfo[result.size()]);
	}

	private static int skipSpacesAndTabs(String input, int currentPosition, int length) {
		int i = currentPosition;
		char c;
		while (i < length && (((c = input.charAt(i)) == ' ') || (c == '\t'))) i++;
		return i;
	}

	private static int reverseSkipSpacesAndTabs(String input, int currentPosition, int offset) {
		int i = currentPosition;
		char c;
		while (i > offset && (((c = input.charAt(i))== ' ') || (c == '\t'))) i--;
		return i + 1;
	}
}
