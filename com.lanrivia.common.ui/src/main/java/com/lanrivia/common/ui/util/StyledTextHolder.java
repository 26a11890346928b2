package com.lanrivia.common.ui.util;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Turns text marked up with &lt;b&gt; and &lt;i&gt; into plain text and the style ranges that
 * present it; other text, tags included, is kept as it stands.
 */
public class StyledTextHolder
{
	private static final String[] TAGS = { "b", "i" };
	private static final int[] STYLES = { SWT.BOLD, SWT.ITALIC };

	private final String text;
	private final TextPresentation presentation = new TextPresentation();

	public StyledTextHolder(String markup)
	{
		if (markup == null)
			markup = "";
		StringBuilder plain = new StringBuilder(markup.length());
		int[] openedAt = new int[TAGS.length];
		java.util.Arrays.fill(openedAt, -1);
		int i = 0;
		while (i < markup.length()) {
			int tag = -1;
			boolean closing = false;
			if (markup.charAt(i) == '<') {
				for (int t = 0; t < TAGS.length && tag < 0; t++) {
					if (markup.startsWith("<" + TAGS[t] + ">", i)) {
						tag = t;
					} else if (markup.startsWith("</" + TAGS[t] + ">", i)) {
						tag = t;
						closing = true;
					}
				}
			}
			if (tag < 0) {
				plain.append(markup.charAt(i++));
				continue;
			}
			i += TAGS[tag].length() + (closing ? 3 : 2);
			if (!closing) {
				if (openedAt[tag] < 0)
					openedAt[tag] = plain.length();
			} else if (openedAt[tag] >= 0) {
				addRange(openedAt[tag], plain.length(), STYLES[tag]);
				openedAt[tag] = -1;
			}
		}
		// A tag left open runs to the end.
		for (int t = 0; t < TAGS.length; t++)
			if (openedAt[t] >= 0)
				addRange(openedAt[t], plain.length(), STYLES[t]);
		text = plain.toString();
	}

	private void addRange(int start, int end, int fontStyle)
	{
		if (end > start)
			presentation.mergeStyleRange(new StyleRange(start, end - start, null, null, fontStyle));
	}

	/**
	 * @return the text without its markup
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return the styles of the text, for <code>TextViewer.changeTextPresentation</code>
	 */
	public TextPresentation getPresentation()
	{
		return presentation;
	}

	/**
	 * Adds a style, such as a highlight, over the styles of the markup.
	 */
	public void addStyle(StyleRange range)
	{
		presentation.mergeStyleRange(range);
	}
}
