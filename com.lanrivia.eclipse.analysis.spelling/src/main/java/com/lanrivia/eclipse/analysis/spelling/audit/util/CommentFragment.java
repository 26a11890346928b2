/*
 * Holds one piece of comment text together with the offset in the scanned text where it begins.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.util;

public class CommentFragment
	{
		protected String text;
		protected int start;

		public CommentFragment(String txt, int strt)
			{
				text = txt;
				start = strt;
			}
		public String getText()
			{
				return text;
			}
		public int getStartIndex()
			{
				return start;
			}
	}
