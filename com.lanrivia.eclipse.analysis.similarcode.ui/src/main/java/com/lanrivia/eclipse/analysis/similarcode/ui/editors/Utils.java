package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Offset helpers shared by the diff builder and the diffs.
 */
class Utils {

	private Utils() {
	}

	/**
	 * The position covering [start, end) of the document.
	 */
	static Position createPosition(IDocument doc, int start, int end) {
		return new Position(start, Math.max(0, end - start));
	}

	/**
	 * Work units for comparing two token lists: one per token on either side.
	 */
	static int maxWork(ITokenComparator left, ITokenComparator right) {
		return left.getRangeCount() + right.getRangeCount();
	}

	/**
	 * The offset just after the last of count tokens starting at start; the start offset when
	 * count is 0.
	 */
	static int getTokenEnd(ITokenComparator tc, int start, int count) {
		if (count <= 0) {
			return tc.getTokenStart(start);
		}
		int index = start + count - 1;
		return tc.getTokenStart(index) + tc.getTokenLength(index);
	}

	/**
	 * Same as getTokenEnd for a line comparator, whose token starts are document offsets.
	 */
	static int getTokenEnd2(ITokenComparator tc, int start, int count) {
		return getTokenEnd(tc, start, count);
	}

	/**
	 * The document text of count tokens starting at token start; empty if it can't be read.
	 */
	static String extract2(IDocument doc, ITokenComparator tc, int start, int count) {
		int from = tc.getTokenStart(start);
		int to = getTokenEnd(tc, start, count);
		try {
			return doc.get(from, to - from);
		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}
}
