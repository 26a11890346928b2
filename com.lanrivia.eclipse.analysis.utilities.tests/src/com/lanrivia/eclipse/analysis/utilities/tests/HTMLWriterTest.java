/*
 * Drives one HTMLWriter through a whole document into a string and checks the markup. It covers
 * the head written before the body, indentation by nesting depth, a table of contents built from a
 * label provider, and the closing tags.
 */
package com.lanrivia.eclipse.analysis.utilities.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;

import java.io.StringWriter;

import org.junit.Test;

public class HTMLWriterTest
{
	/**
	 * Links and labels are built from the element's text; the angle brackets in each label show
	 * whether labels are encoded.
	 */
	private static final HTMLWriter.TOCContentProvider LABELS = new HTMLWriter.TOCContentProvider()
	{
		public boolean hasImages() { return false; }
		public String getImageSrc(Object element) { return null; }
		public String getImageAlt(Object element) { return null; }
		public String getLink(Object element) { return "g" + element; }
		public String getLabel(Object element) { return "<" + element + ">"; }
	};

	@Test
	public void writesDocumentWithHeadNestingAndTableOfContents()
	{
		StringWriter out = new StringWriter();
		HTMLWriter writer = new HTMLWriter(out);
		writer.setTitle("Audit");
		writer.startBodySection();
		try
		{
			// Once startBodySection has run, setting the title must throw IllegalStateException.
			writer.setTitle("Late");
			fail("the head is written once the body starts");
		}
		catch (IllegalStateException expected)
		{
		}
		writer.startTag("div");
		writer.writeTagSingleLine("p", null, "text");
		writer.endTag();
		// The elements are the Integers 0 to 19, so the link g19 and the label <19> belong to the
		// last one.
		Object[] elements = new Object[20];
		for (int i = 0; i < elements.length; i++)
			elements[i] = Integer.valueOf(i);
		writer.writeTOC(elements, LABELS);
		writer.finish();

		String html = out.toString();
		assertTrue(html.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(html.contains("<title>Audit</title>"));
		assertTrue(html.indexOf("</head>") < html.indexOf("<body>"));
		// the paragraph is indented one level deeper than its div
		assertTrue(html.contains("<div>\n\t\t<p>text</p>\n\t</div>"));
		// twenty entries give three columns of seven rows, labels encoded and linked in-page
		assertEquals(7, html.split("<tr>", -1).length - 1);
		// The href gains a leading # for an in-page link, and the label's brackets come out as
		// entities.
		assertTrue(html.contains("<a href=\"#g19\">&lt;19&gt;</a>"));
		assertTrue(html.trim().endsWith("</body>\n\n</html>"));
	}
}
