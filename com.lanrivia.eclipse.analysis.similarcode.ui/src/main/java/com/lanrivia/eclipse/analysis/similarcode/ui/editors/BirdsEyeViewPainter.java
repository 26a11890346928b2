/*
 * Draws a narrow overview column for a TextMergeViewer in which each changed, non-whitespace diff
 * becomes a rectangle, its place and height scaled from the viewer's virtual height to the canvas
 * height. Mouse positions are mapped back through the same arithmetic, so a click selects a diff
 * and hovering shows a hand cursor. It reads the viewer's diff list, scrolling mode, current diff
 * and color manager directly. initBirdsEyeCanvas must run before setCanvasBounds, and before
 * refresh has any effect.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class BirdsEyeViewPainter {

	final TextMergeViewer viewer;
	
	Canvas fBirdsEyeCanvas;
	Cursor fBirdsEyeCursor;

	public static final int BIRDS_EYE_VIEW_INSET = 2;
	public static final int BIRDS_EYE_VIEW_WIDTH = 12;

	BirdsEyeViewPainter(TextMergeViewer viewer) {
		this(viewer, Display.getDefault());
	}
	
	BirdsEyeViewPainter(TextMergeViewer viewer, Display display){
		this.viewer = viewer;
		fBirdsEyeCursor = new Cursor(display, SWT.CURSOR_HAND);
	}
	
	/**
	 * Painting delegate for the birds eye view. 
	 */
	final void paintBirdsEyeView(Canvas canvas, GC gc) {

		Rectangle r= new Rectangle(0, 0, 0, 0);
		Point size= canvas.getSize();

		// Synchronized scrolling measures against the virtual height, otherwise against the right
		// side; when the content fits the viewport nothing is drawn.
		int virtualHeight= viewer.fSynchronizedScrolling ? viewer.getVirtualHeight() : viewer.getRightHeight();
		if (virtualHeight < viewer.getViewportHeight())
			return;

		Display display= canvas.getDisplay();

		int y= 0;

		if (viewer.fAllDiffs != null) {
			
			Iterator e= viewer.fAllDiffs.iterator();
			while (e.hasNext()) {
				TextMergeViewer.Diff diff= (TextMergeViewer.Diff) e.next();

				// The diff height uses the same choice: the taller side when scrolling is
				// synchronized, otherwise the right side only.
				int h= viewer.fSynchronizedScrolling ? diff.getMaxDiffHeight() : diff.getSideHeight(1);

				// Unchanged and whitespace-only diffs get no rectangle, but their height still
				// advances y below, so later rectangles land in the right place.
				if (diff.fDirection != 0 && !diff.fIsWhitespace) {

					// Example: y 200, h 5, virtual height 1000 and canvas height 400 give yy 80
					// and hh 2, which the minimum below raises to 3.
					int yy= (y * size.y) / virtualHeight;
					int hh= (h * size.y) / virtualHeight;

					// make sure that a change is visible at all.
					if (hh < 3)
						hh= 3;
					
					// filling
					Color c= viewer.colorManager.getColor(display, diff.getColoring().getBirdsEyeViewBackground(diff.isSelected()));
					if (c != null) {
						gc.setBackground(c);
						gc.fillRectangle(BIRDS_EYE_VIEW_INSET, yy, size.x - 2 * BIRDS_EYE_VIEW_INSET, hh);
					}

					// border
					c= viewer.colorManager.getColor(display, diff.getColoring().getBirdsEyeViewBorder(diff.isSelected()));
					// getBirdsEyeViewBorder returns null for unselected diffs, and getColor maps
					// null to null, so only selected diffs get a border.
					if (c != null) {
						gc.setForeground(c);
						r.x= BIRDS_EYE_VIEW_INSET;
						r.y= yy;
						r.width= size.x - 2 * BIRDS_EYE_VIEW_INSET - 1;
						r.height= hh;

						// The current diff, or the diff that is its parent, gets a 2-pixel line,
						// and the rectangle is shifted and shrunk by one pixel to make room for
						// it.
						if (diff == viewer.fCurrentDiff || (viewer.fCurrentDiff != null && diff == viewer.fCurrentDiff.getParent())) {
							gc.setLineWidth(2);
							r.x++;
							r.y++;
							r.width--;
							r.height--;
						} else {
							gc.setLineWidth(1);
						}
						gc.drawRectangle(r);
					}
				}
				y+= h;
			}
		}
	}
	
	public void refresh(){
		if (fBirdsEyeCanvas != null)
			fBirdsEyeCanvas.redraw();
	}
	
	public void initBirdsEyeCanvas(Composite composite){
		fBirdsEyeCanvas= new Canvas(composite, SWT.DOUBLE_BUFFERED);
		fBirdsEyeCanvas.addPaintListener(e -> paintBirdsEyeView(fBirdsEyeCanvas, e.gc));

		fBirdsEyeCanvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				viewer.setCurrentDiff2(handleMouse(fBirdsEyeCanvas, e.y), true);
			}
		});

		fBirdsEyeCanvas.addMouseMoveListener(new MouseMoveListener() {
			// Remembers the cursor set last, so setCursor is called only when the hovered state
			// changes.
			private Cursor fLastCursor;

			public void mouseMove(MouseEvent e) {
				Cursor cursor = null;
				TextMergeViewer.Diff diff = handleMouse(fBirdsEyeCanvas, e.y);
				if (diff != null) {
					if (diff.fDirection != 0)
						cursor = fBirdsEyeCursor;
				}
				if (fLastCursor != cursor) {
					fBirdsEyeCanvas.setCursor(cursor);
					fLastCursor = cursor;
				}
			}
		});
	}
	
	/**
	 * Returns the diff hit by the given mouse position.
	 * @return The diff found or <code>null</code> when no diff was found.
	 */
	final TextMergeViewer.Diff handleMouse(Canvas canvas, int my) {

		Point size= canvas.getSize();

		int virtualHeight= viewer.fSynchronizedScrolling ? viewer.getVirtualHeight() : viewer.getRightHeight();
		
		if (virtualHeight < viewer.getViewportHeight())
			return null;

		int y= 0;

		if (viewer.fAllDiffs != null) {
			
			Iterator e= viewer.fAllDiffs.iterator();
			while (e.hasNext()) {
				TextMergeViewer.Diff diff= (TextMergeViewer.Diff) e.next();

				int h= viewer.fSynchronizedScrolling ? diff.getMaxDiffHeight() : diff.getSideHeight(1);

				if (diff.fDirection != 0 && !diff.fIsWhitespace) {

					int yy= (y * size.y) / virtualHeight;
					int hh= (h * size.y) / virtualHeight;

					// make sure that a change is visible at all.
					if (hh < 3)
						hh= 3;
					
					// The range is half-open; where minimum-height rectangles overlap, the diff
					// earliest in the list wins.
					if (my >= yy && my < yy + hh) {
						return diff;
					}
				}
				y+= h;
			}
		}
		
		return null;
	}
	
	public void setCanvasBounds(int x, int y, int width, int height){		
		fBirdsEyeCanvas.setBounds(x, y, width, height);		
	}
	
	public boolean canvasExists(){
		if (fBirdsEyeCanvas != null){
			return true;
		}
		return false;
	}
	
	public void dispose(){
		fBirdsEyeCanvas = null;

		if (fBirdsEyeCursor != null) {
			fBirdsEyeCursor.dispose();
			fBirdsEyeCursor = null;
		}
	}
}
