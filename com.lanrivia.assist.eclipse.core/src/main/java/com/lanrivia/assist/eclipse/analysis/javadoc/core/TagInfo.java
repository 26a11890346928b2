package com.lanrivia.assist.eclipse.analysis.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

/**
 * TagInfo represents a tag being analyzed
 */
public class TagInfo
{
	private String text;

	private int lineStart;

	private int tagStart;

	private int tagEnd;

	/**
	 * Create a new TagInfo
	 * @param text The text for the entire comment which this object is coming
	 *  from
	 * @param lineStart The offset at which this tag is defined
	 * @param tagStart The character offset for the start of this tag
	 * @param tagEnd The offset for the end of this tag
	 */
	public TagInfo(String text, int lineStart, int tagStart, int tagEnd)
	{
		this.text = text;
		this.lineStart = lineStart;
		this.tagStart = tagStart;
		this.tagEnd = tagEnd;
	}
	
	/**
	 * @return The character offset in the comment where this line starts. Includes
	 * any leading comment prefix characters
	 */
	public int getLineStart() {
		return lineStart;
	}
	
	/**
	 * @return The character offset of the beginning of the tag's name, counting from
	 * the start of this comment
	 */
	public int getTagStart() {
		return tagStart;
	}
	
	/**
	 * @return The character offset of the end of the tag. Counting from the beginning
	 * of this comment
	 */
	public int getTagEnd() {
		return tagEnd;
	}
	
	/**
	 * Returns the source of this tag.
	 */
	public String toString()
	{
		return getSource();
	}

	/**
	 * Returns the name of the tag.
	 */
	public String getName()
	{
		// tagEnd is inclusive, hence the + 1.
		return text.substring(tagStart, tagEnd + 1);
	}

	/**
	 * Returns the source of this tag.
	 */
	public String getSource()
	{
		return text.substring(lineStart, tagEnd + 1);
	}

	/**
	 * Returns the full text string of this tag, excluding the text of the
	 * comment occurring after the tag on subsequent lines.
	 * @param prefs
	 * @return The source text of the tag, including all comment prefixes.
	 */
	public String getFullSource(JavadocPreferences prefs)
	{
		// The max keeps at least the tag name, even when getTagLength reports less.
		return text.substring(lineStart, Math.max(lineStart + getTagLength(prefs), tagEnd + 1));
	}

	/**
	 * Returns the line end and the indentation that close the tag's text when the tag has its
	 * lines to itself, as they close a created tag; "" when it shares a line with other text.
	 */
	public String getLineEnd(JavadocPreferences prefs)
	{
		int end = lineStart + getTagLength(prefs);
		int start = lineStart;
		while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t'))
			start--;
		if (start == 0 || end >= text.length() || "\r\n".indexOf(text.charAt(start - 1)) < 0
			|| "\r\n".indexOf(text.charAt(end)) < 0)
			return "";
		return text.substring(end, text.startsWith("\r\n", end) ? end + 2 : end + 1) + text.substring(start, lineStart);
	}

	public boolean isPseudoTag()
	{
		return false;
	}
	
	/**
	 * Returns the argument to this tag.
	 * @return The text of the argument, looking at the line on which the tag is
	 *  defined. Returns null if no useful and non-empty argument is given.
	 */
	public String getArgument()
	{
		// find next arg
		char ch = ' ', prevCh = ' ';
		boolean asteriskOnLastLine = false;

		int length = text.length();

		int start = tagEnd + 1;
		for ( ; start < length; start++)
		{
			ch = text.charAt(start);
			if (Character.isWhitespace(ch)
				|| (asteriskOnLastLine && ch == '*'))
			{
				if (ch == '\r' || ch == '\n')
				{
					asteriskOnLastLine = true;
				}
				else if (ch == '*')
				{
					if ((start + 1 < length) && (text.charAt(start + 1) == '/'))
					{
						return null;
					}
					else
					{
						asteriskOnLastLine = false;
					}
				}
			}
			else
				break;
		}
		// No argument when the text ends, when the next token is another tag, or when nothing
		// separated it from the tag name.
		if (start >= length || ch == '@' || start == tagEnd + 1)
			return null;
		int end = start + 1;
		for ( ; end < length; end++)
		{
			ch = text.charAt(end);
			// An '@' ends the argument unless it follows '{', so an inline tag such as {@link
			// stays in.
			if (!Character.isWhitespace(ch) && (ch != '@' || prevCh=='{'))
				prevCh = ch;
			else
				break;
		}
		String arg = text.substring(start, end);
		int r = 0;
		int p = arg.length();
		int n = 0;
		// get rid of tags around args
		while (n >= r && n < p && arg.charAt(n) == '<')
		{
			if ((n = arg.indexOf('>', n + 1)) <= 0)
				break;
			r = ++n;
		}
		if (r > 0)
			p = arg.indexOf('<', r);
		return (p <= r)? arg : arg.substring(r,p);
	}

	/**
	 * optimized to simply ask if there is any description to be gotten or not
	 * @return true iff tag apparently has a description
	 */
	public boolean hasNonEmptyDescription()
	{
		// Same scan as getArgument, but it stops without building the string.
		char ch = ' ';
		boolean asteriskOnLastLine = false;
		int length = text.length();
		int start = tagEnd + 1;
		for ( ; start < length; start++)
		{
			ch = text.charAt(start);
			if (Character.isWhitespace(ch)
				|| (asteriskOnLastLine && ch == '*'))
			{
				if (ch == '\r' || ch == '\n')
				{
					asteriskOnLastLine = true;
				}
				else if (ch == '*')
				{
					if ((start + 1 < length) && (text.charAt(start + 1) == '/'))
					{
						return false;
					}
					else
					{
						asteriskOnLastLine = false;
					}
				}
			}
			else
				break;
		}
		if (start >= length || ch == '@' || start == tagEnd + 1)
			return false;
		return true;
	}

	/**
	 * Returns the text of tag, excluding tag name and argument, if present.
	 * 
	 * @return Text of tag, excluding name and argument
	 */
	public String getDescription(JavadocPreferences prefs)
	{
		int start = tagEnd + 1;
		// end is inclusive. getTagLength counts from lineStart, not tagStart.
		int end = lineStart + getTagLength(prefs) - 1;
		if (start >= end)
			return "";
		return text.substring(start, end + 1).trim();
	}

	/**
	 * Returns the length of the tag's text, counted from the line start. Note
	 * that this takes the text of possibly many lines into account
	 */
	public int getTagLength(JavadocPreferences prefs)
	{
		int length = text.length();
		char ch = ' ';
		int eol = -1;

		// Starts after the tag's own '@', so the tag is not taken for a following tag.
		int k = tagStart + 1;

		for ( ; k < length; k++)
		{
			ch = text.charAt(k);
			// consider a block tag following tag on same line as tag end
			if (ch == '@' && isBlockTag(text, k))
			{
				break;
			}

			// stop at comment end
			if (ch == '*'
				&& k + 1 < length
				&& text.charAt(k + 1) == '/')
			{
				break;
			}

			if (eol < 0)
			{
				// tag continues if no eol encountered
				if (ch == '\r' || ch == '\n')
					eol = k;
			}
			else if (Character.isWhitespace(ch) || ch=='*')
				// let whitespace wander down to next line
				continue;
			else
				// turn off eol
				eol = -1;
		}
		// The scan reached the end of the text, so the tag runs to the end.
		if (k >= length)
			return length - lineStart;

		// if went onto next line with no tag found
		if (eol >= 0)
			return eol - lineStart;

		// tag ends after previous chars
		// include prefix in size if on same line, i.e., follow tag by another tag on same line
		String prefix = prefs.getCommentPrefixString();
		int len = prefix.length();
		int end = k - 1;
		if (ch == '@' && isBlockTag(text, k))
		{
			// A prefix directly before the following tag belongs to that tag's line, not to this
			// one.
			if (text.substring(k - len, k).equals(prefix))
			    k -= len;
			return k - lineStart;
		}
		
		// back over asterisks - these appear sometimes on the blank line preceding the tag
		while(end>0 && text.charAt(end) == '*')
			end--;

		// back over prefix after trailing stars, e.g,
		// *
		// */
		// but not
		// * 
		// */

		int idx = prefix.indexOf('*');
		// Only the part of the prefix before its '*' is removed, and only when it sits right
		// before the trailing stars.
		if (idx >= 0)
		{
			String p = prefix.substring(0, idx);
			if (text.substring(end - idx + 1, end + 1).equals(p))
			    end -= idx;
		}
		return (end - lineStart) + 1;
	}

	public static boolean isBlockTag(String text, int idx)
	{
		if (text.charAt(idx) != '@')
			return false;
		int n = idx;
		int k = 0;
		// Only the first '*' met while walking back is skipped. A second one is not whitespace, so
		// it fails. A line break, or reaching index 3, counts as a line start.
		for (int i = n - 1; i >= 3; i--)
		{
			char ch = text.charAt(i);
			if (ch == '\r' || ch == '\n')
				return true;
			if (ch == '*' && ++k==1)
				continue;
			if (!Character.isWhitespace(ch))
				return false;
		}
		return true;
	}

	/**
	 * handles parameter documentation
	 */
	public String getParamDescription(JavadocPreferences prefs)
	{
		String des = getFullSource(prefs);
		// Without an '@', the whole source is kept and only trailing whitespace and asterisks are
		// removed.
		int start = des.indexOf('@');
		if (start >= 0)
		{
			// skip to beyond tag name
			while(start < des.length() && !Character.isWhitespace(des.charAt(start)))
				start++;
			// skip to start of argument
			while(start < des.length() && Character.isWhitespace(des.charAt(start)))
				start++;
			// skip to fieldname or tag in <tag> fieldname
			while(start < des.length() && !Character.isWhitespace(des.charAt(start)))
			start++;
			// skip white space between fieldname and description
			while(start < des.length() && Character.isWhitespace(des.charAt(start)))
			start++;
			des = des.substring(start,des.length());
		}
		int n = des.length();
		while (n > 0)
		{
			char ch = des.charAt(n-1);
			if (!Character.isWhitespace(ch) && ch != '*')
				break;
			n--;
		}
		des = des.substring(0,n);
		return des;
	}
}
