package com.lanrivia.eclipse.analysis.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Static helpers for strings: splitting and merging separated lists, wildcard matching, Java
 * escapes, and English plurals.
 */
public class StringUtilities
{
	/**
	 * An array containing no strings.
	 */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Words whose singular and plural forms differ other than by the regular rules, as pairs of
	 * singular and plural.
	 */
	private static final String[][] IRREGULAR_WORDS = {
		{"child", "children"}, {"person", "people"}, {"man", "men"}, {"woman", "women"},
		{"mouse", "mice"}, {"goose", "geese"}, {"tooth", "teeth"}, {"foot", "feet"},
		{"ox", "oxen"}, {"datum", "data"}, {"index", "indices"}, {"matrix", "matrices"},
		{"vertex", "vertices"}, {"criterion", "criteria"}, {"phenomenon", "phenomena"},
		{"leaf", "leaves"}, {"knife", "knives"}, {"life", "lives"}, {"wife", "wives"},
		{"half", "halves"}, {"wolf", "wolves"}, {"shelf", "shelves"}, {"self", "selves"},
		{"thief", "thieves"}, {"hero", "heroes"}, {"potato", "potatoes"},
		{"tomato", "tomatoes"}, {"echo", "echoes"}, {"quiz", "quizzes"}};

	/**
	 * Words whose singular and plural forms are the same.
	 */
	private static final String[] UNCOUNTABLE_WORDS = {
		"information", "equipment", "series", "species", "sheep", "fish", "deer", "news",
		"metadata", "software", "hardware", "rice", "money"};

	private StringUtilities()
	{
		super();
	}

	////////////////////////////////////////////////////////////////////////////
	// Splitting and merging
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Splits the string at each occurrence of the separator. Empty pieces are kept, so an empty
	 * string gives one empty piece.
	 *
	 * @param string the string to split
	 * @param separator the text between the pieces
	 * @param trim whether each piece is trimmed of leading and trailing whitespace
	 * @return the pieces in order
	 */
	public static String[] splitString(String string, String separator, boolean trim)
	{
		return splitString(string, separator, trim, true);
	}

	/**
	 * Splits the string at each occurrence of the separator.
	 *
	 * @param string the string to split
	 * @param separator the text between the pieces
	 * @param trim whether each piece is trimmed of leading and trailing whitespace
	 * @param keepEmpty whether pieces that are empty (after trimming) are kept
	 * @return the pieces in order
	 */
	public static String[] splitString(String string, String separator, boolean trim,
		boolean keepEmpty)
	{
		if (string == null)
		{
			return EMPTY_STRING_ARRAY;
		}
		return splitString(string, 0, string.length(), new String[] {separator}, trim, keepEmpty);
	}

	/**
	 * Splits the characters of the string from <code>start</code> up to, but not including,
	 * <code>end</code> at each occurrence of the separator.
	 */
	public static String[] splitString(String string, int start, int end, String separator,
		boolean trim, boolean keepEmpty)
	{
		return splitString(string, start, end, new String[] {separator}, trim, keepEmpty);
	}

	/**
	 * Splits the characters of the string from <code>start</code> up to, but not including,
	 * <code>end</code> at each occurrence of any of the separators. Where several separators
	 * start at the same position, the first of them in the array is taken.
	 *
	 * @param string the string to split
	 * @param start the index of the first character to split
	 * @param end the index after the last character to split
	 * @param separators the texts that stand between the pieces
	 * @param trim whether each piece is trimmed of leading and trailing whitespace
	 * @param keepEmpty whether pieces that are empty (after trimming) are kept
	 * @return the pieces in order
	 */
	public static String[] splitString(String string, int start, int end, String[] separators,
		boolean trim, boolean keepEmpty)
	{
		ArrayList pieces = new ArrayList();
		int pieceStart = start;
		int index = start;
		while (index < end)
		{
			int separatorLength = 0;
			for (int i = 0; i < separators.length; i++)
			{
				String separator = separators[i];
				if (separator.length() > 0 && index + separator.length() <= end
					&& string.startsWith(separator, index))
				{
					separatorLength = separator.length();
					break;
				}
			}
			if (separatorLength > 0)
			{
				addPiece(pieces, string.substring(pieceStart, index), trim, keepEmpty);
				index += separatorLength;
				pieceStart = index;
			}
			else
			{
				index++;
			}
		}
		addPiece(pieces, string.substring(pieceStart, Math.max(pieceStart, end)), trim, keepEmpty);
		return (String[]) pieces.toArray(new String[pieces.size()]);
	}

	private static void addPiece(ArrayList pieces, String piece, boolean trim, boolean keepEmpty)
	{
		if (trim)
		{
			piece = piece.trim();
		}
		if (keepEmpty || piece.length() > 0)
		{
			pieces.add(piece);
		}
	}

	/**
	 * Joins the strings into one, with the separator between each two of them.
	 */
	public static String mergeStrings(String[] strings, String separator)
	{
		if (strings == null)
		{
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strings.length; i++)
		{
			if (i > 0)
			{
				buffer.append(separator);
			}
			buffer.append(strings[i]);
		}
		return buffer.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	// Matching
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Answers whether the whole string matches the pattern, in which <code>*</code> stands for any
	 * run of characters and <code>?</code> for any one character; case counts.
	 */
	public static boolean matches(String pattern, String string)
	{
		return matches(pattern, string, false);
	}

	/**
	 * Answers whether the whole string matches the pattern, ignoring case.
	 */
	public static boolean matchesIgnoreCase(String pattern, String string)
	{
		return matches(pattern, string, true);
	}

	/**
	 * Answers whether the string matches at least one of the patterns.
	 */
	public static boolean matchesAny(String[] patterns, String string, boolean ignoreCase)
	{
		for (int i = 0; i < patterns.length; i++)
		{
			if (matches(patterns[i], string, ignoreCase))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String pattern, String string, boolean ignoreCase)
	{
		if (pattern == null || string == null)
		{
			return false;
		}
		int p = 0;
		int s = 0;
		int starPattern = -1;
		int starString = 0;
		while (s < string.length())
		{
			if (p < pattern.length() && pattern.charAt(p) == '*')
			{
				starPattern = p++;
				starString = s;
			}
			else if (p < pattern.length()
				&& (pattern.charAt(p) == '?' || sameChar(pattern.charAt(p), string.charAt(s), ignoreCase)))
			{
				p++;
				s++;
			}
			else if (starPattern >= 0)
			{
				// let the last star take one more character and retry after it
				p = starPattern + 1;
				s = ++starString;
			}
			else
			{
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
		{
			p++;
		}
		return p == pattern.length();
	}

	private static boolean sameChar(char first, char second, boolean ignoreCase)
	{
		if (first == second)
		{
			return true;
		}
		return ignoreCase
			&& (Character.toLowerCase(first) == Character.toLowerCase(second)
				|| Character.toUpperCase(first) == Character.toUpperCase(second));
	}

	/**
	 * Answers whether the strings are equal once all whitespace is removed from both.
	 */
	public static boolean equalIgnoringWhitespace(String first, String second)
	{
		return removeWhitespace(first).equals(removeWhitespace(second));
	}

	private static String removeWhitespace(String string)
	{
		StringBuffer buffer = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++)
		{
			char character = string.charAt(i);
			if (!Character.isWhitespace(character))
			{
				buffer.append(character);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the number of times the substring occurs in the string, not counting overlaps.
	 */
	public static int occurencesOf(String string, String substring)
	{
		if (substring.length() == 0)
		{
			return 0;
		}
		int count = 0;
		int index = string.indexOf(substring);
		while (index >= 0)
		{
			count++;
			index = string.indexOf(substring, index + substring.length());
		}
		return count;
	}

	////////////////////////////////////////////////////////////////////////////
	// Replacing
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Replaces every occurrence of <code>oldText</code>, taken literally, with
	 * <code>newText</code>.
	 */
	public static String replaceAll(String string, String oldText, String newText)
	{
		if (oldText.length() == 0)
		{
			return string;
		}
		StringBuffer buffer = new StringBuffer(string.length());
		int start = 0;
		int index = string.indexOf(oldText);
		while (index >= 0)
		{
			buffer.append(string, start, index).append(newText);
			start = index + oldText.length();
			index = string.indexOf(oldText, start);
		}
		buffer.append(string.substring(start));
		return buffer.toString();
	}

	/**
	 * Replaces the <code>length</code> characters starting at <code>start</code> with the
	 * replacement.
	 */
	public static String replace(String string, int start, int length, String replacement)
	{
		return new StringBuffer(string.substring(0, start)).append(replacement).append(
			string.substring(start + length)).toString();
	}

	/**
	 * Removes every part of the string that lies between the open and close characters,
	 * together with them; nested pairs count, so "a&lt;b&lt;c&gt;&gt;d" gives "ad".
	 */
	public static String removeEnclosedSubstrings(String string, char open, char close)
	{
		StringBuffer buffer = new StringBuffer(string.length());
		int depth = 0;
		for (int i = 0; i < string.length(); i++)
		{
			char character = string.charAt(i);
			if (character == open)
			{
				depth++;
			}
			else if (character == close && depth > 0)
			{
				depth--;
			}
			else if (depth == 0)
			{
				buffer.append(character);
			}
		}
		return buffer.toString();
	}

	/**
	 * Doubles every ampersand, so that a label shows it instead of taking it as a mnemonic.
	 */
	public static String encodeAmps(String string)
	{
		return replaceAll(string, "&", "&&");
	}

	////////////////////////////////////////////////////////////////////////////
	// Escapes
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Writes the string as the body of a Java string literal: backslash, quotes and control
	 * characters become escapes, other characters outside printable ASCII become unicode escapes.
	 */
	public static String encodeEscapes(String string)
	{
		StringBuffer buffer = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++)
		{
			char character = string.charAt(i);
			switch (character)
			{
				case '\\': buffer.append("\\\\"); break;
				case '"': buffer.append("\\\""); break;
				case '\n': buffer.append("\\n"); break;
				case '\r': buffer.append("\\r"); break;
				case '\t': buffer.append("\\t"); break;
				case '\b': buffer.append("\\b"); break;
				case '\f': buffer.append("\\f"); break;
				default:
					if (character < 0x20 || character > 0x7e)
					{
						String hex = Integer.toHexString(character);
						buffer.append("\\u");
						for (int j = hex.length(); j < 4; j++)
						{
							buffer.append('0');
						}
						buffer.append(hex);
					}
					else
					{
						buffer.append(character);
					}
			}
		}
		return buffer.toString();
	}

	/**
	 * Replaces the Java escapes in the string (<code>\n</code>, <code>\t</code>,
	 * <code>\\</code>, <code>\"</code>, <code>&#92;uXXXX</code>, ...) with the characters they
	 * stand for. A backslash before any other character is kept as written.
	 */
	public static String decodeEscapes(String string)
	{
		if (string == null || string.indexOf('\\') < 0)
		{
			return string;
		}
		StringBuffer buffer = new StringBuffer(string.length());
		int length = string.length();
		for (int i = 0; i < length; i++)
		{
			char character = string.charAt(i);
			if (character != '\\' || i + 1 >= length)
			{
				buffer.append(character);
				continue;
			}
			char next = string.charAt(i + 1);
			switch (next)
			{
				case 'n': buffer.append('\n'); i++; break;
				case 'r': buffer.append('\r'); i++; break;
				case 't': buffer.append('\t'); i++; break;
				case 'b': buffer.append('\b'); i++; break;
				case 'f': buffer.append('\f'); i++; break;
				case '\\': buffer.append('\\'); i++; break;
				case '"': buffer.append('"'); i++; break;
				case '\'': buffer.append('\''); i++; break;
				case 'u':
					int code = i + 6 <= length ? parseHex(string.substring(i + 2, i + 6)) : -1;
					if (code >= 0)
					{
						buffer.append((char) code);
						i += 5;
					}
					else
					{
						buffer.append(character);
					}
					break;
				default:
					buffer.append(character);
			}
		}
		return buffer.toString();
	}

	private static int parseHex(String digits)
	{
		try
		{
			return Integer.parseInt(digits, 16);
		}
		catch (NumberFormatException exception)
		{
			return -1;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Words
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the count followed by the noun, in the plural unless the count is one, such as
	 * "1 rule" or "3 unused classes".
	 */
	public static String printPlural(int count, String noun)
	{
		return count + " " + (count == 1 ? noun : pluralize(noun));
	}

	/**
	 * Returns the plural of the last word of the text.
	 */
	public static String pluralize(String text)
	{
		int wordStart = lastWordStart(text);
		String word = text.substring(wordStart);
		String lowerWord = word.toLowerCase();
		if (word.length() == 0 || isUncountable(lowerWord))
		{
			return text;
		}
		String plural = null;
		for (int i = 0; i < IRREGULAR_WORDS.length && plural == null; i++)
		{
			if (IRREGULAR_WORDS[i][0].equals(lowerWord))
			{
				plural = keepInitialCase(word, IRREGULAR_WORDS[i][1]);
			}
			else if (IRREGULAR_WORDS[i][1].equals(lowerWord))
			{
				plural = word;
			}
		}
		if (plural == null)
		{
			if (lowerWord.endsWith("s") || lowerWord.endsWith("x") || lowerWord.endsWith("z")
				|| lowerWord.endsWith("ch") || lowerWord.endsWith("sh"))
			{
				plural = word + "es";
			}
			else if (lowerWord.endsWith("y") && lowerWord.length() > 1
				&& !isVowel(lowerWord.charAt(lowerWord.length() - 2)))
			{
				plural = word.substring(0, word.length() - 1) + "ies";
			}
			else
			{
				plural = word + "s";
			}
		}
		return text.substring(0, wordStart) + plural;
	}

	/**
	 * Returns the singular of the last word of the text; a word that is not plural is returned
	 * as it is.
	 */
	public static String singularize(String text)
	{
		int wordStart = lastWordStart(text);
		String word = text.substring(wordStart);
		String lowerWord = word.toLowerCase();
		if (word.length() == 0 || isUncountable(lowerWord))
		{
			return text;
		}
		String singular = null;
		for (int i = 0; i < IRREGULAR_WORDS.length && singular == null; i++)
		{
			if (IRREGULAR_WORDS[i][1].equals(lowerWord))
			{
				singular = keepInitialCase(word, IRREGULAR_WORDS[i][0]);
			}
			else if (IRREGULAR_WORDS[i][0].equals(lowerWord))
			{
				singular = word;
			}
		}
		if (singular == null)
		{
			int length = lowerWord.length();
			if (lowerWord.endsWith("ies") && length > 3)
			{
				singular = word.substring(0, length - 3) + "y";
			}
			else if (lowerWord.endsWith("sses") || lowerWord.endsWith("xes") || lowerWord.endsWith("zes")
				|| lowerWord.endsWith("ches") || lowerWord.endsWith("shes"))
			{
				singular = word.substring(0, length - 2);
			}
			else if (lowerWord.endsWith("s") && !lowerWord.endsWith("ss")
				&& !lowerWord.endsWith("us") && !lowerWord.endsWith("is") && length > 1)
			{
				singular = word.substring(0, length - 1);
			}
			else
			{
				singular = word;
			}
		}
		return text.substring(0, wordStart) + singular;
	}

	/**
	 * Answers whether the word is in the plural; a word whose two forms are the same is both.
	 */
	public static boolean isPlural(String word)
	{
		return isUncountable(word.toLowerCase()) || !singularize(word).equals(word);
	}

	/**
	 * Answers whether the word is in the singular; a word whose two forms are the same is both.
	 */
	public static boolean isSingular(String word)
	{
		return isUncountable(word.toLowerCase()) || singularize(word).equals(word);
	}

	private static boolean isUncountable(String lowerWord)
	{
		for (int i = 0; i < UNCOUNTABLE_WORDS.length; i++)
		{
			if (UNCOUNTABLE_WORDS[i].equals(lowerWord))
			{
				return true;
			}
		}
		return false;
	}

	private static int lastWordStart(String text)
	{
		int index = text.length();
		while (index > 0 && Character.isLetter(text.charAt(index - 1)))
		{
			index--;
		}
		return index;
	}

	private static String keepInitialCase(String original, String replacement)
	{
		if (Character.isUpperCase(original.charAt(0)))
		{
			return Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
		}
		return replacement;
	}

	private static boolean isVowel(char character)
	{
		return "aeiou".indexOf(character) >= 0;
	}

	/**
	 * Returns the text with the first letter of each word in upper case.
	 */
	public static String toTitleCase(String text)
	{
		StringBuffer buffer = new StringBuffer(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++)
		{
			char character = text.charAt(i);
			buffer.append(wordStart ? Character.toUpperCase(character) : character);
			wordStart = Character.isWhitespace(character);
		}
		return buffer.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	// Conversions
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a number of bytes as whole kilobytes, such as "512K".
	 */
	public static String toKB(long bytes)
	{
		return (bytes / 1024) + "K";
	}

	/**
	 * Returns the exception with its stack trace, as printed.
	 */
	public static String asString(Throwable exception)
	{
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		exception.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
}
