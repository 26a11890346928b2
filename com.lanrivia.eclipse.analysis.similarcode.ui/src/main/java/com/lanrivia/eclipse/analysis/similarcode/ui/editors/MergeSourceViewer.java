package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * The source viewer of one side of the compare viewer, carrying that side's text decorations.
 */
public class MergeSourceViewer extends SourceViewer {

	private TextDecorations textDecorations;

	public MergeSourceViewer(Composite parent, int style) {
		super(parent, null, style);
	}

	public TextDecorations getTextDecorations() {
		if (textDecorations == null) {
			textDecorations = new TextDecorations(this);
		}
		return textDecorations;
	}

	/**
	 * Stores the first line of the position in region.x and its number of lines in region.y; an
	 * empty position covers no line.
	 */
	public Point getLineRange(Position p, Point region) {
		IDocument doc = getDocument();
		region.x = 0;
		region.y = 0;
		if (p == null || doc == null) {
			return region;
		}
		try {
			int start = Math.min(p.getOffset(), doc.getLength());
			region.x = doc.getLineOfOffset(start);
			if (p.getLength() > 0) {
				int end = Math.min(p.getOffset() + p.getLength() - 1, doc.getLength());
				region.y = doc.getLineOfOffset(end) - region.x + 1;
			}
		} catch (BadLocationException e) {
			// left at the values found so far
		}
		return region;
	}

	@Override
	public StyleRange modelStyleRange2WidgetStyleRange(StyleRange range) {
		return super.modelStyleRange2WidgetStyleRange(range);
	}
}
