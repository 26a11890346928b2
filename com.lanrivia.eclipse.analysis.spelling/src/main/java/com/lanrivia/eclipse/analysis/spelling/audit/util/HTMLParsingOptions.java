package com.lanrivia.eclipse.analysis.spelling.audit.util;

import java.util.HashSet;

public class HTMLParsingOptions
	{
		protected HashSet skippedTags = new HashSet();
	/**
	 * Returns true if the specified HTML tag should be skipped, false otherwise.
	 *
	 */
	public boolean isSkippedHTMLTag(String tag)
		{
			return skippedTags.contains(tag);
		}
	/**
	 * Sets the HTML tags that should be skipped.
	 *
	 */
	public void setSkippedHTMLTags(String[] tags)
		{
			// Replaces any earlier set rather than adding to it. Names are compared exactly, so
			// "PRE" and "pre" differ.
			skippedTags = new HashSet();

			for (int index = 0; index < tags.length; index++)
				{
					skippedTags.add(tags[index]);
				}
		}
	}
