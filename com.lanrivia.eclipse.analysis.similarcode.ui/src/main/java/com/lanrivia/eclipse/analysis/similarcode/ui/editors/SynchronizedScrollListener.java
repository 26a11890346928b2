/*
 * Copies one scroll bar's relative position onto another text's horizontal scroll, but only while
 * the viewer's fSynchronizedScrolling flag is set.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Keeps the horizontal scroll position of the other text in sync.
 */
class SynchronizedScrollListener extends SelectionAdapter {
	private final TextMergeViewer viewer;
	private final ScrollBar bar;
	private final StyledText text;
	SynchronizedScrollListener(TextMergeViewer viewer, ScrollBar bar, StyledText text) {
		this.viewer = viewer;
		this.bar = bar;
		this.text = text;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {

		if (viewer.fSynchronizedScrolling) {
			// Only maximum minus thumb is scrollable; for example, maximum 200, thumb 50 and
			// selection 75 give v = 75 / 150 = 0.5, so the text moves to half of its own range.
			int max = bar.getMaximum() - bar.getThumb();
			double v = 0.0;
			// A range of zero or less leaves v at 0, which avoids dividing by zero.
			if (max > 0)
				v = (float) bar.getSelection() / max;
			if (text.isVisible()) {
				ScrollBar sb2 = text.getHorizontalBar();
				text
					.setHorizontalPixel((int) ((sb2.getMaximum() - sb2
						.getThumb()) * v));
			}

			viewer.workaround65205();
		}
	}
}
