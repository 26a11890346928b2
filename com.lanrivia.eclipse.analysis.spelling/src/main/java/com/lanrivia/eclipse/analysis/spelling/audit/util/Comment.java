package com.lanrivia.eclipse.analysis.spelling.audit.util;

/**
 * A comment found by the CommentParser: its text without the comment markers, the index in the
 * parsed source where that text starts, and its type: 0 for end-of-line, 1 for C style and 2 for
 * Javadoc comments.
 */
public class Comment
	{
		protected String text;
		protected int startIndex;
		protected int type;

		public Comment(String txt, int index, int style)
			{
				text = txt;
				startIndex = index;
				type = style;
			}
		public String getText()
			{
				return text;
			}
		public int getStartIndex()
			{
				return startIndex;
			}
		public int getType()
			{
				return type;
			}
	}
