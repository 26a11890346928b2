/*
 * Holds label text plus a list of styled ranges that may overlap. toJFace cuts the text at every
 * range boundary. On each piece it applies the style of every covering range in the order the
 * ranges were added, so later colours overwrite earlier ones while strikeout accumulates.
 */
package com.lanrivia.eclipse.deadcode.ui.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.TextStyle;

/**
 * A label text with styled ranges. Styles of overlapping ranges add up: a highlighted part of a
 * struck-out name stays struck out.
 */
public class StyledString
{
	/**
	 * Colours given by keys of the JFace colour registry (null keeps the default), and strikeout.
	 */
	public static class Style
	{
		private final String foregroundKey;
		private final String backgroundKey;
		/**
		 * applyTo only ever switches strikeout on, so a style without it leaves an earlier
		 * strikeout in place.
		 */
		private boolean strikeout;

		public Style(String foregroundKey, String backgroundKey)
		{
			this.foregroundKey = foregroundKey;
			this.backgroundKey = backgroundKey;
		}

		public void setStrikeout(boolean strikeout)
		{
			this.strikeout = strikeout;
		}

		void applyTo(TextStyle textStyle)
		{
			if (foregroundKey != null)
				textStyle.foreground = JFaceResources.getColorRegistry().get(foregroundKey);
			if (backgroundKey != null)
				textStyle.background = JFaceResources.getColorRegistry().get(backgroundKey);
			if (strikeout)
				textStyle.strikeout = true;
		}
	}

	private static class Range
	{
		final int start;
		final int end;
		final Style style;

		Range(int start, int end, Style style)
		{
			this.start = start;
			this.end = end;
			this.style = style;
		}
	}

	private final StringBuffer text;
	private final List<Range> ranges = new ArrayList<Range>();

	public StyledString(String text)
	{
		this.text = new StringBuffer(text);
	}

	public String getString()
	{
		return text.toString();
	}

	public void colorize(int start, int length, Style style)
	{
		// The end is clipped to the text length; the start is not checked.
		ranges.add(new Range(start, Math.min(start + length, text.length()), style));
	}

	public void append(String string, Style style)
	{
		int start = text.length();
		text.append(string);
		// The appended text gets its own range, starting at the old length.
		colorize(start, string.length(), style);
	}

	/**
	 * The text with its styles as a JFace styled string.
	 */
	public org.eclipse.jface.viewers.StyledString toJFace()
	{
		org.eclipse.jface.viewers.StyledString result = new org.eclipse.jface.viewers.StyledString(getString());
		// The boundaries are sorted and free of duplicates. Ranges 0 to 5 and 3 to 8 give bounds
		// 0, 3, 5 and 8, so the pieces are 0 to 3, 3 to 5 and 5 to 8, and the middle piece takes
		// both styles.
		TreeSet<Integer> bounds = new TreeSet<Integer>();
		for (Range range : ranges)
		{
			bounds.add(range.start);
			bounds.add(range.end);
		}
		Integer previous = null;
		for (Integer bound : bounds)
		{
			// The first bound only opens a piece. A piece that no range covers, such as a gap
			// between ranges, gets no style.
			if (previous != null && previous < bound)
			{
				final List<Style> styles = new ArrayList<Style>();
				for (Range range : ranges)
					if (range.start <= previous && bound <= range.end)
						styles.add(range.style);
				if (!styles.isEmpty())
					result.setStyle(previous, bound - previous, new org.eclipse.jface.viewers.StyledString.Styler()
					{
						public void applyStyles(TextStyle textStyle)
						{
							for (Style style : styles)
								style.applyTo(textStyle);
						}
					});
			}
			previous = bound;
		}
		return result;
	}
}
