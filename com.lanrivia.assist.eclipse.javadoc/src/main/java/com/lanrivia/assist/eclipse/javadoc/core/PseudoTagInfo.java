package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;

/**
 * Tag info for synthesized (virtual) tags
 */
public class PseudoTagInfo extends TagInfo {
	
	public PseudoTagInfo(String aTag, int aBeginIndentWS,
		int aBeginTagIndex, int aEndTagIndex)
	{
		super(aTag, aBeginIndentWS, aBeginTagIndex, aEndTagIndex);
	}

	/**
	 * Determine if this is a virtual tag
	 * @return true if this is a virtual tag
	 */
	public boolean isPseudoTag()
	{
		// Marks the synthesized begin and end pieces of a new comment, which synthesizePseudoTag
		// creates.
		return true;
	}
}
