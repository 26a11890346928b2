/*
 * Matches words against a pattern that may carry an optional bracketed suffix, so that "color[s]"
 * covers both "color" and "colors". The constructor expands the pattern into its variants once,
 * and matches tests a word against each of them.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.util;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Comparator;

public class ExclusionPattern
	{
		protected String pattern;
		/**
		 * One entry for a plain pattern; for a bracketed one, the root and the root plus suffix.
		 */
		protected String[] patternList;

	/**
	 * A Comparator that sorts patterns by the pattern string.
	 *
	 */
	public static final Comparator SORT_BY_PATTERN = new Comparator()
		{
			// String.compareTo is case-sensitive, so uppercase letters sort before lowercase ones.
			public int compare(Object first, Object second)
				{
					return ((ExclusionPattern) first).getPattern().compareTo(((ExclusionPattern) second).getPattern());
				}
		};
	
		public ExclusionPattern(String pttrn)
			{
				pattern = pttrn;
				initializePatternList();
			}
		public String getPattern()
			{
				return pattern;
			}
		/**
		 * Each variant is tried on the word as given and then on its lower-case form; the first
		 * match returns true.
		 */
		public boolean matches(String word)
			{
				String lowercaseWord = word.toLowerCase();
				for (int index = 0; index < patternList.length; index++)
					{
						if ((StringUtilities.matches(patternList[index],word))
							|| (StringUtilities.matches(patternList[index], lowercaseWord)))
							{
								return true;
							}
					}

				return false;
			}
		protected void initializePatternList()
			{
				int lastIndex = pattern.length() - 1;
				int leftBracketIndex = pattern.indexOf('[');

				// A suffix needs a '[' together with a final ']', so "ab[c" or "[x]y" stays one
				// entry. An empty pattern fails the indexOf test first, so charAt(-1) is never
				// reached.
				if (leftBracketIndex >= 0 && pattern.charAt(lastIndex) == ']')
					{
						String rootString = pattern.substring(0, leftBracketIndex);
						String fullString = rootString + pattern.substring(leftBracketIndex + 1, lastIndex);
						patternList = new String[] { rootString, fullString };
					}
				else
					{
						patternList = new String[] { pattern };
					}
			}
	}
