/*
 * Tests the segmented column graph in three ways. Tool tips are answered only where a segment was
 * painted. Paged data starts on the last page and ignores out-of-range page changes. Images of any
 * depth are reduced to palettes of at most 8 bits so they can be written as GIFs. The shared data
 * builder gives two bars of two segments, and the caller chooses the tool tip of the first bar's
 * upper segment, so the pages of a paged graph can be told apart.
 */
package com.lanrivia.swt.graph.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.swt.graph.data.PagedSegmentedBarGraphData;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;
import com.lanrivia.swt.graph.painter.GraphPainter;
import com.lanrivia.swt.graph.painter.SegmentedColumnGraphPainter;
import com.lanrivia.swt.graph.util.ImageUtilities;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class GraphPainterTest
{
	/** Two bars of two stacked segments; values are segment tops over a 0..4 axis. */
	static SegmentedBarGraphData data(final String tip)
	{
		return new SegmentedBarGraphData() {
			public String getGraphTitle() { return "Title"; }
			public String getBarTitle() { return null; }
			public String getValueTitle() { return null; }
			public String[] getBarLabels() { return new String[] { "a", "b" }; }
			public String[] getSegmentLabels() { return new String[] { "low", "high" }; }
			// Scaling does nothing here, so the value labels stay fixed at three.
			public void scaleValuesToCount(int count) { }
			public String[] getValueLabels() { return new String[] { "0", "2", "4" }; }
			// Bar a's tops rise from 0.25 to 1.0, so both of its segments have height. Bar b's two
			// tops are both 0.5.
			public double[][] getSegmentValues() { return new double[][] { { 0.25, 1.0 }, { 0.5, 0.5 } }; }
			public String[][] getSegmentToolTips() { return new String[][] { { "a-low", tip }, { "b-low", "b-high" } }; }
		};
	}

	@Test
	public void paintedSegmentsAnswerTheirToolTipsAndEmptyOnesNone()
	{
		SegmentedColumnGraphPainter painter = new SegmentedColumnGraphPainter(Display.getDefault());
		painter.setSegmentColors(new RGB[] { new RGB(255, 0, 0), new RGB(0, 0, 255) });
		painter.setKeyLocation(GraphPainter.KEY_RIGHT);
		painter.setGraphData(data("a-high"));
		// The tool-tip lookups below are made against this painted 400 by 300 image.
		Image image = painter.toImage(400, 300);
		try {
			// Find the bars by scanning a row near the bottom and one near the top of the plot.
			String low = null;
			String high = null;
			String top = null;
			// Probes every pixel, so the test does not depend on where the bars land. Each
			// expected tip that is found is kept.
			for (int x = 0; x < 400; x++) {
				for (int y = 0; y < 300; y++) {
					String tip = painter.getToolTip(x, y);
					if ("a-low".equals(tip)) low = tip;
					if ("a-high".equals(tip)) high = tip;
					if ("b-high".equals(tip)) top = tip;
				}
			}
			assertEquals("a-low", low);
			assertEquals("a-high", high);
			// Bar b's second segment ends where the first does, so it is empty and never drawn.
			assertNull(top);
		} finally {
			// The image and the painter both hold native resources, and the finally block disposes
			// of them even when an assertion fails.
			image.dispose();
			painter.dispose();
		}
	}

	@Test
	public void pagesIgnoreIndexesOutOfRangeAndStartOnTheLastPage()
	{
		PagedSegmentedBarGraphData paged = new PagedSegmentedBarGraphData(new SegmentedBarGraphData[] { data("first"), data("second") });
		// Before any page change, the last page, built with the tip "second", is shown.
		assertEquals("second", paged.getSegmentToolTips()[0][1]);
		paged.setCurrentPage(0);
		// Indexes 2 and -1 lie outside 0..1, so page 0, set just before, stays current.
		paged.setCurrentPage(2);
		paged.setCurrentPage(-1);
		assertEquals("first", paged.getSegmentToolTips()[0][1]);
	}

	@Test
	public void imagesOfAnyColorDepthAreWrittenAsPaletteGifs() throws Exception
	{
		// 300 distinct colors are more than a GIF holds, so they are reduced to the color cube.
		ImageData direct = new ImageData(300, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 300; x++) {
			// Red cycles through 0 to 255 and green jumps to 100 from x = 256, giving 300 distinct
			// colors in row 0. Row 1 is all white.
			direct.setPixel(x, 0, direct.palette.getPixel(new RGB(x % 256, x / 256 * 100, 7)));
			direct.setPixel(x, 1, direct.palette.getPixel(new RGB(255, 255, 255)));
		}
		ImageData reduced = ImageUtilities.toPaletteData(direct);
		assertTrue(reduced.depth <= 8);
		// White is one of the colors the reduction keeps exactly. The sample pixel at x = 10 in
		// row 1 must still map to pure white.
		assertEquals(new RGB(255, 255, 255), reduced.palette.getRGB(reduced.getPixel(10, 1)));

		// A few colors keep their exact values.
		ImageData few = new ImageData(2, 1, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// Pixel 0 keeps its zero value, black, so the image holds just two colors.
		few.setPixel(1, 0, few.palette.getPixel(new RGB(12, 34, 56)));
		Image image = new Image(Display.getDefault(), few);
		File file = File.createTempFile("graph", ".gif");
		try {
			ImageUtilities.writeImage(image, file.getPath());
			// Reading the file back checks the palette of the written GIF itself, not the
			// in-memory data.
			ImageData read = new ImageLoader().load(file.getPath())[0];
			assertEquals(new RGB(12, 34, 56), read.palette.getRGB(read.getPixel(1, 0)));
		} finally {
			image.dispose();
			// The temp file is deleted in the finally block, so it is removed even if writing or
			// reading fails.
			file.delete();
		}
	}
}
