package com.lanrivia.eclipse.analysis.spelling.audit.util;

/**
 * One part of a divided identifier: the characters from start (inclusive) to end (exclusive) of
 * the identifier.
 */
public class IdentifierPart
	{
		protected String part;
		protected int start;

		public IdentifierPart(String identifier, int strt, int end)
			{
				part = identifier.substring(strt, end);
				start = strt;
			}
		public String getPart()
			{
				return part;
			}
		public int getStart()
			{
				return start;
			}
	}
