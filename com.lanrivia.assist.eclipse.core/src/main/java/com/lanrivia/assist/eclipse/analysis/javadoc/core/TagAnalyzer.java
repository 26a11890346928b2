package com.lanrivia.assist.eclipse.analysis.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TagAnalyzer represents a comment being analyzed
 */
public class TagAnalyzer
{
	private String comment;

	/**
	 * Maps a tag name to all its occurrences. The comment text never changes, so each tag is
	 * scanned once per analyzer.
	 */
	private HashMap tagInfoCache = new HashMap();

	/**
	 * Creates a new TagAnalyzer analyze the given comment.
	 * 
	 * @param comment
	 */
	public TagAnalyzer(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Returns the TagInfo objects for all the tags (whether marked errors or
	 * not).
	 */
	public TagInfo[] getTags(JavadocPreferences prefs)
	{
		return getTags(prefs, getTagNames(comment));
	}

	// ---------------------------
	// Find names of tags in comment
	// ---------------------------

	/**
	 * Returns an array of tag names found in comment
	 */
	private static String[] getTagNames(String comment)
	{
		ArrayList v = new ArrayList();
		int idx = -1;
		// Searching from idx + 1 resumes just past the previous '@'. The initial -1 starts the
		// search at index 0.
		while ((idx = comment.indexOf('@', idx + 1)) >= 0)
		{
			if (TagInfo.isBlockTag(comment, idx))
			{
				int end = findWhite(comment, idx);
				// A tag with no whitespace after it, at the very end of the comment, is not
				// collected. Collected names include the '@'.
				if (end >= 0)
				{
					String tag = comment.substring(idx, end);
					if (!v.contains(tag))
						v.add(tag);
				}
			}
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Returns location of first white space char in comment >= start
	 */
	private static int findWhite(String comment, int start)
	{
		int length = comment.length();
		for (int k = start; k < length; k++)
		{
			char ch = comment.charAt(k);
			if (Character.isWhitespace(ch))
				return k;
		}
		return -1;
	}

	// ---------------------------
	// Get info for tags
	// ---------------------------

	/**
	 * Returns TagInfo info for given tags.
	 * 
	 * @param tags
	 *            a list of tags
	 */
	public TagInfo[] getTags(JavadocPreferences prefs, String[] tags)
	{
		// Results are appended in the order of the tags array.
		TagInfo[] result = new TagInfo[0];
		for (int i = 0; i < tags.length; i++)
		{
			TagInfo[] infos = getTagInfo(prefs, tags[i]);
			TagInfo[] combined = new TagInfo[result.length + infos.length];
			System.arraycopy(result, 0, combined, 0, result.length);
			System.arraycopy(infos, 0, combined, result.length, infos.length);
			result = combined;
		}
		return result;
	}

	/**
	 * Returns array of TagInfo for all occurrences of tag.
	 * 
	 * @param tag
	 * @return array of all occurrences of tag or a zero-length array if no
	 * occurances found. Guaranteed to never return null.
	 */
	protected TagInfo[] getTagInfo(JavadocPreferences prefs, String tag)
	{
		String text = comment;
		TagInfo[] tagInfos = (TagInfo[]) tagInfoCache.get(tag);
		if (tagInfos != null)
		{
			return tagInfos;
		}
		ArrayList infoList = new ArrayList();

		int startOfTag = text.indexOf(tag);
		while (startOfTag >= 0)
		{
			int endOfTag = startOfTag + tag.length() - 1;
			// Whitespace must follow the match, so "@param" is not counted inside a longer tag
			// name that starts the same way.
			if (endOfTag + 1 < text.length()
				&& Character.isWhitespace(text.charAt(endOfTag + 1))
				&& tagBeginsLine(prefs, text, startOfTag))
				infoList.add(
					new TagInfo(
						text,
						backOverPrefix(prefs, text, startOfTag),
						startOfTag,
						endOfTag));
			// Resumes after the whole match, so overlapping matches are not found.
			startOfTag = text.indexOf(tag, startOfTag + tag.length());
		}
		tagInfos = (TagInfo[]) infoList.toArray(new TagInfo[infoList.size()]);
		tagInfoCache.put(tag, tagInfos);
		return tagInfos;
	}

	/**
	 * if prefs start each line with prefix, then move idx back to beginning of
	 * prefix and return, otherwise return idx
	 */
	private static int backOverPrefix(
		JavadocPreferences prefs,
		String text,
		int idx)
	{
		String prefix = prefs.getCommentPrefixString();
		int len = prefix.length();
		// For example, with a prefix of length 2 and a tag at 10, characters 8 and 9 are compared
		// with the prefix.
		int start = idx - len;
		if (text.substring(start, idx).equals(prefix))
			return start;
		return idx;
	}

	/**
	 * Returns true if tag at idx begins a line
	 */
	private static boolean tagBeginsLine(
		JavadocPreferences prefs,
		String text,
		int idx)
	{
		if (idx == 0)
			return true;

		// Assumes prefs start each line with prefix
		String skipChars = new StringBuffer(" \t").append(prefs.getCommentPrefixString()).toString();
		// Walks backwards over spaces, tabs and prefix characters. A line break means the tag
		// begins a line. Characters 0 to 2 are never examined, and reaching them also counts as a
		// line start.
		for (int n = idx; --n >= 3;)
		{
			char ch = text.charAt(n);
			if (ch == '\r' || ch == '\n')
			{
				return true;
			}
			if (skipChars.indexOf(ch) < 0)
			{
				return false;
			}
		};
		return true;
	}
}
