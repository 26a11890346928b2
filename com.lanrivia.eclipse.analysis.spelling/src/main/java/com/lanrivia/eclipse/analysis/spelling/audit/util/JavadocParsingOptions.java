package com.lanrivia.eclipse.analysis.spelling.audit.util;

import java.util.HashSet;

/**
 * Javadoc tag sets used by JavadocParser, with tag names given without the leading '@'. A block
 * tag is looked up in the checked, after-first and after-second sets in that order; one found in
 * none of them has its text skipped.
 */
public class JavadocParsingOptions extends HTMLParsingOptions
	{
		protected HashSet checkedTags = new HashSet();
		protected HashSet checkedAfterFirstTags = new HashSet();
		protected HashSet checkedAfterSecondTags = new HashSet();
		protected HashSet checkedInlineTags = new HashSet();
	/**
	 * Returns true if words in fragments associated with the specified tag should be checked,
	 * false otherwise.
	 *
	 */
	public boolean isCheckedJavadocTag(String tag)
		{
			return checkedTags.contains(tag);
		}
	/**
	 * Returns true if fragments after the first word associated with the specified tag should be checked,
	 * false otherwise.
	 *
	 */
	public boolean isCheckedAfterFirstJavadocTag(String tag)
		{
			return checkedAfterFirstTags.contains(tag);
		}
	/**
	 * Returns true if fragments after the first two words associated with the specified tag
	 * should be checked, false otherwise.
	 *
	 */
	public boolean isCheckedAfterSecondJavadocTag(String tag)
		{
			return checkedAfterSecondTags.contains(tag);
		}
	/**
	 * Returns true if fragments associated with the specified inline Javadoc tag should
	 * be checked, false otherwise.
	 *
	 */
	public boolean isCheckedInlineJavadocTag(String tag)
		{
			return checkedInlineTags.contains(tag);
		}
	/**
	 * Sets the tags that are checked.
	 *
	 */
	public void setCheckedJavadocTags(String[] tags)
		{
			// Each setter replaces the whole set; an empty array clears it.
			checkedTags = new HashSet();

			for (int index = 0; index < tags.length; index++)
				{
					checkedTags.add(tags[index]);
				}
		}
	/**
	 * Sets the tags where words following the first are checked.
	 *
	 */
	public void setCheckedAfterFirstJavadocTags(String[] tags)
		{
			checkedAfterFirstTags = new HashSet();

			for (int index = 0; index < tags.length; index++)
				{
					checkedAfterFirstTags.add(tags[index]);
				}
		}
	/**
	 * Sets the tags where words following the first two are checked.
	 *
	 */
	public void setCheckedAfterSecondJavadocTags(String[] tags)
		{
			checkedAfterSecondTags = new HashSet();

			for (int index = 0; index < tags.length; index++)
				{
					checkedAfterSecondTags.add(tags[index]);
				}
		}
	/**
	 * Sets the inline tags that are checked.
	 *
	 */
	public void setCheckedInlineJavadocTags(String[] tags)
		{
			checkedInlineTags = new HashSet();
	
			for (int index = 0; index < tags.length; index++)
				{
					checkedInlineTags.add(tags[index]);
				}
		}
	}
