/*
 * Turns a source string into a list of token offset and length pairs by running the JDT scanner
 * over it once in the constructor, then answers the range comparator queries from that list.
 * Comments, string literals and text blocks stay whole, or with splitting are cut into identifier
 * runs and single non-blank characters. Two tokens are equal only when both comparators are of
 * this type and the tokens' text matches character for character.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.compare.rangedifferencer.IRangeComparator;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/**
 * Splits Java source into its tokens, so that differences are found token by token. Comments
 * and string literals are one token each, or, with splitComments, split into words and
 * punctuation.
 */
public class JavaTokenComparator implements ITokenComparator {

	private final String fText;
	/**
	 * Each entry is {start offset, length} into fText, in text order.
	 */
	private final List<int[]> fTokens = new ArrayList<int[]>();

	public JavaTokenComparator(String text, boolean splitComments) {
		fText = text != null ? text : ""; //$NON-NLS-1$
		// The first flag makes comments come back as tokens, and the second leaves whitespace out,
		// so blanks between tokens never take part in a comparison.
		IScanner scanner = ToolFactory.createScanner(true, false, false, false);
		scanner.setSource(fText.toCharArray());
		int end = 0;
		try {
			int type;
			while ((type = scanner.getNextToken()) != ITerminalSymbols.TokenNameEOF) {
				int start = scanner.getCurrentTokenStartPosition();
				// The scanner's end position is inclusive, and adding one makes it exclusive. The
				// value lives outside the loop so the catch can start the remainder token where
				// the last good token ended.
				end = scanner.getCurrentTokenEndPosition() + 1;
				if (splitComments && isCommentOrString(type))
					addWords(start, end);
				else
					fTokens.add(new int[] { start, end - start });
			}
		} catch (InvalidInputException e) {
			// the rest of the text, which the scanner can't read, is one token
			if (end < fText.length())
				fTokens.add(new int[] { end, fText.length() - end });
		}
	}

	private static boolean isCommentOrString(int type) {
		return type == ITerminalSymbols.TokenNameCOMMENT_LINE || type == ITerminalSymbols.TokenNameCOMMENT_BLOCK
				|| type == ITerminalSymbols.TokenNameCOMMENT_JAVADOC || type == ITerminalSymbols.TokenNameStringLiteral
				|| type == ITerminalSymbols.TokenNameTextBlock;
	}

	/** Adds each run of identifier characters, and each other non-blank character, as a token. */
	private void addWords(int start, int end) {
		int i = start;
		while (i < end) {
			char c = fText.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isJavaIdentifierPart(c)) {
				int from = i;
				while (i < end && Character.isJavaIdentifierPart(fText.charAt(i)))
					i++;
				fTokens.add(new int[] { from, i - from });
			} else {
				fTokens.add(new int[] { i, 1 });
				i++;
			}
		}
	}

	public int getRangeCount() {
		return fTokens.size();
	}

	public int getTokenStart(int index) {
		// Past the last token the start is the text length and the length zero, so asking for the
		// end of zero tokens at the list's end still gives a valid offset.
		return index < fTokens.size() ? fTokens.get(index)[0] : fText.length();
	}

	public int getTokenLength(int index) {
		return index < fTokens.size() ? fTokens.get(index)[1] : 0;
	}

	public boolean rangesEqual(int thisIndex, IRangeComparator other, int otherIndex) {
		if (!(other instanceof JavaTokenComparator))
			return false;
		JavaTokenComparator o = (JavaTokenComparator) other;
		// Lengths are compared first so that regionMatches checks exactly one token; for example,
		// "foo" against "foobar" fails on length before any text is read.
		int length = getTokenLength(thisIndex);
		return length == o.getTokenLength(otherIndex)
				&& fText.regionMatches(getTokenStart(thisIndex), o.fText, o.getTokenStart(otherIndex), length);
	}

	public boolean skipRangeComparison(int length, int maxLength, IRangeComparator other) {
		return false;
	}
}
