/*
 * Builds an XHTML 1.0 Transitional page on a PrintWriter in a fixed order. The constructor writes
 * the prolog and opening html tag at once; title, meta pairs and extra CSS wait in fields until
 * startBodySection writes the head and opens body; finish closes body and html and then the
 * writer. Inside the body, startTag pushes each tag name on a stack that endTag pops, and print
 * indents by that depth. The header, footer and section helpers build framed blocks from nested
 * divs and b strips styled by the built-in CSS, and writeTOC lays out a table of contents through
 * a caller's provider.
 */
package com.lanrivia.eclipse.analysis.utilities;

import com.lanrivia.common.core.IProduct;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * A convenience wrapper around a <code>PrintWriter</code> to write HTML.
 * 
 */
public class HTMLWriter {
				
	/**
	 * Set to null by finish, so finish may run more than once; any other writing call after it
	 * fails on the null reference.
	 */
	private PrintWriter writer;
	
	private String title;
	/**
	 * Meta name to content pairs, written in HashMap order, so the order in the head is
	 * unspecified. Setting the same name twice keeps only the last content.
	 */
	private Map metaInfo = new HashMap();
	private String cssData;
	/**
	 * Set by startBodySection. After that the title, meta and CSS setters throw, because the head
	 * has already been written. finish reads it to decide whether to write a closing body tag.
	 */
	private boolean inBodySection;
	
	/** Stack of strings, most nested tag name on top */
	private Stack tags = new Stack();
	
	/** The maximum number of columns in the table of contents table */
	private static final int MAX_TOC_COLUMNS = 3;
	/** The maximum number of rows in the table of contents table */
	private static final int MAX_TOC_ROWS = 8;
	
	/**
	 * Built once for the default locale, so print(int) may add grouping separators, for example
	 * 12345 as "12,345" in an English locale.
	 */
	private final static NumberFormat NUMBER_FORMATTER = NumberFormat.getInstance();
	
	/**
	 * Creates an HTML writer on top of the given output writer
	 * @param writer the output writer
	 */
	public HTMLWriter(Writer writer) {
		// An existing PrintWriter is used as given; any other Writer is wrapped, and finish later
		// closes the wrapper and with it the underlying writer.
		if (writer instanceof PrintWriter) {
			this.writer = (PrintWriter) writer;
		} else {
			this.writer = new PrintWriter(writer);
		}
		// The prolog is written here, so constructing the object already produces output.
		startFile();
	}
	
	/**
	 * Sets the title of the page.
	 *  
	 * @param title the title, or <code>null</code> to unset the title
	 */
	public void setTitle(String title) {
		// The title is written only when startBodySection writes the head, so a later change could
		// never appear on the page.
		if (inBodySection) {
			throw new IllegalStateException("cannot set the title once in the body section"); //$NON-NLS-1$
		}
		this.title = title;
	}
	
	/**
	 * Returns the title of the page (maybe <code>null</code> if none has been set).
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Sets a meta information name/content pair.
	 * 
	 * @param name the unique name of the meta info
	 * @param content the content to associate with the meta info
	 */
	public void setMetaInformation(String name, String content) {
		if (inBodySection) {
			throw new IllegalStateException("cannot set meta information once in the body section"); //$NON-NLS-1$
		}
		// Content is stored as given and later written inside a double-quoted attribute without
		// any escaping.
		metaInfo.put(name, content);
	}
	
	/**
	 * Sets any auxillary CSS data, styling nested <code>style</code> tag.
	 * 
	 * @param cssData extra CSS data, or <code>null</code> if none
	 */
	public void setAuxillaryCSSData(String cssData) {
		if (inBodySection) {
			throw new IllegalStateException("cannot set css data once in the body section"); //$NON-NLS-1$
		}
		this.cssData = cssData;
	}
	
	
	private void startFile() {
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		writer.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"); //$NON-NLS-1$
		writer.println();
		writer.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">"); //$NON-NLS-1$
		writer.println();
	}

	/**
	 * Writes straight to the underlying writer and bypasses print, so this output is never
	 * indented and does not change lastWasNL. Caller CSS comes first and the built-in STATIC_CSS
	 * last, so under CSS cascade rules a built-in rule of equal specificity overrides a caller
	 * rule.
	 */
	private void writeHeadSection() {
		writer.println("<head>"); //$NON-NLS-1$
		if (title != null) {
			writer.println("\t<title>" + title + "</title>"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.println();
		}
		if (metaInfo.size() > 0) {
			Iterator keys = metaInfo.keySet().iterator();
			while(keys.hasNext()) {
				String key = (String) keys.next();
				String content = (String)metaInfo.get(key);
				writer.println("\t<meta name=\"" + key + "\" content=\"" + content + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			writer.println();
		}
		if (cssData != null) {
			writer.println("\t<style type=\"text/css\">"); //$NON-NLS-1$
			// Trimming drops leading and trailing whitespace, so the caller's block sits on one
			// tab-indented line start.
			writer.println("\t" + cssData.trim()); //$NON-NLS-1$
			writer.println("\t</style>"); //$NON-NLS-1$
			writer.println();
		}
		
		writer.println("\t<style type=\"text/css\">"); //$NON-NLS-1$
		writer.println("\t" + STATIC_CSS); //$NON-NLS-1$
		writer.println("\t</style>"); //$NON-NLS-1$
		writer.println();	
		writer.println("</head>"); //$NON-NLS-1$
		writer.println();
	}
	
	public void startBodySection() {
		startBodySection(null);
	}
	
	/**
	 * The head is written only from here; if this is never called, the page holds no head and no
	 * body element, just the html element. bodyAttributes is inserted verbatim after "body ".
	 */
	public void startBodySection(String bodyAttributes) {
		inBodySection = true;
		writeHeadSection();
		if (bodyAttributes != null) {
			writer.println("<body " + bodyAttributes + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			writer.println("<body>"); //$NON-NLS-1$
		}
		writer.println();
	}
	
	/** Lookup table for indent */
	private static String[] INDENT = new String[] {"\t", "\t\t", "\t\t\t", "\t\t\t\t", "\t\t\t\t\t", "\t\t\t\t\t\t", "\t\t\t\t\t\t\t", "\t\t\t\t\t\t\t\t", "\t\t\t\t\t\t\t\t\t", "\t\t\t\t\t\t\t\t\t\t"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
	
	/** true iff the last call to println has not been followed by a print */
	private boolean lastWasNL;
	
	/**
	 * When the previous call ended a line, the text is prefixed with tabs taken from INDENT by
	 * stack depth. Depth 0 still gets one tab, and any depth of 9 or more is capped at the last
	 * entry of ten tabs. Because the head and body openers bypass this method, the first print
	 * after startBodySection is not indented.
	 */
	public void print(String str) {
		if (lastWasNL) {
			int indentLevel = Math.min(tags.size(), INDENT.length - 1);
			writer.print(INDENT[indentLevel]);
		}
		writer.print(str);
		lastWasNL = false;
	}
	
	public void print(int number) {
		print(NUMBER_FORMATTER.format(number));
	}
	
	public void println() {
		writer.println();
		lastWasNL = true;
	}
	
	/**
	 * Indentation is applied once, before the text; println() only ends the line and flags that
	 * the next print must indent.
	 */
	public void println(String str) {
		print(str);
		println();
	}
	
	public void startTag(String tag) {
		startTag(tag, null);
	}
	
	/**
	 * The opening tag is printed before the push, so it is indented at the parent depth and its
	 * contents one level deeper. The attributes string is inserted verbatim.
	 */
	public void startTag(String tag, String attributes) {
		if (attributes != null) {
			println("<" + tag + " " + attributes + ">");	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		} else {
			println("<" + tag + ">");	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		tags.push(tag);
	}
			
	public void writeTagSingleLine(String tag) {
		writeTagSingleLine(tag, null, null);
	}
	
	public void writeTagSingleLine(String tag, String attributes) {
		writeTagSingleLine(tag, attributes, null);
	}
	
	/**
	 * Nothing is pushed, so no endTag is needed. Null contents give a self-closing tag, while an
	 * empty string gives an explicit open and close pair.
	 */
	public void writeTagSingleLine(String tag, String attributes, String contents) {
		if (contents == null) {
			if (attributes == null) {
				println("<" + tag + "/>");//$NON-NLS-1$ //$NON-NLS-2$
			} else {
				println("<" + tag + " " + attributes + "/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		} else {
			if (attributes == null) {
				println("<" + tag + ">" + contents + "</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			} else {
				println("<" + tag + " " + attributes + ">" + contents + "</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			}
		}
	}
	
	public void writePageHeader(String content) {
		writePageHeader(content, null);
	}
	
	/**
	 * Pushes two divs and pops both, so the tag stack ends where it started. The first b block
	 * draws the top edge with strips rounded_page1 to 5, and the closing block repeats them in
	 * reverse to draw the bottom edge. Null or empty details give a plain h2 title; otherwise a
	 * two-cell table puts the title on the left and the details on the right.
	 */
	public void writePageHeader(String content, String contentDetails) {

		if (contentDetails == null) {
			contentDetails = ""; //$NON-NLS-1$ 
		}

		startTag("div"); //$NON-NLS-1$

		println("<b class=\"rounded_page\"><b class=\"rounded_page1\"><b></b></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page3\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page5\"></b></b>"); //$NON-NLS-1$

		startTag("div","class=\"rounded_pagefg\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (contentDetails.length() == 0) {
			println("<h2 class=\"page-title\">"+content+"</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td valign=\"middle\">");  //$NON-NLS-1$
			println("<h2 class=\"page-title\">"+content+"</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
			println("</td><td align=\"right\" valign=\"middle\">");  //$NON-NLS-1$
			println("<span class=\"page-title-details\">"+contentDetails+"</span></td></tr></table>");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		endTag();

		println("<b class=\"rounded_page\"><b class=\"rounded_page5\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page3\"></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page1\"><b></b></b></b>"); //$NON-NLS-1$

		endTag();

		
	}
	
	/**
	 * A null time or product becomes an empty string. The time uses SHORT date and time styles of
	 * the default locale. The product is first replaced by the result of
	 * getMostEncompassingFullyEnabledPurchasableProduct, and its version and build go into a title
	 * attribute shown as a tooltip over its name.
	 */
	public void writePageFooter(Calendar creationTime, IProduct product) {
		String timeString;
		if (creationTime == null) {
			timeString = ""; //$NON-NLS-1$
		} else {
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			timeString = "Generated at " + format.format(creationTime.getTime()); //$NON-NLS-1$
		}
		String productString;
		if (product == null) {
			productString = ""; //$NON-NLS-1$
		} else {
			product = product.getMostEncompassingFullyEnabledPurchasableProduct();
			productString = "Powered by <span title=\"" + product.getVersion() + ", " + product.getBuild() + "\">" + product.getName() + "</span>";			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		writePageFooter(timeString, productString);
	}
	
	/**
	 * Unlike the header, this always uses the two-cell table, even when the details are empty. It
	 * uses the same rounded frame and the same balanced push and pop.
	 */
	public void writePageFooter(String content, String contentDetails) {

		if (contentDetails == null) {
			contentDetails = ""; //$NON-NLS-1$ 
		}

		startTag("div"); //$NON-NLS-1$

		println("<b class=\"rounded_page\"><b class=\"rounded_page1\"><b></b></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page3\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page5\"></b></b>"); //$NON-NLS-1$

		startTag("div","class=\"rounded_pagefg\""); //$NON-NLS-1$ //$NON-NLS-2$
		println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td valign=\"middle\">");  //$NON-NLS-1$
		println("<span class=\"page-footer\">"+content+"</span>"); //$NON-NLS-1$ //$NON-NLS-2$
		println("</td><td align=\"right\" valign=\"middle\">");  //$NON-NLS-1$
		println("<span class=\"page-footer-details\">"+contentDetails+"</span></td></tr></table>");  //$NON-NLS-1$ //$NON-NLS-2$
		endTag();

		println("<b class=\"rounded_page\"><b class=\"rounded_page5\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page3\"></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page1\"><b></b></b></b>"); //$NON-NLS-1$

		endTag();


	}
	
	
	public void writeMajorSectionHeader(String content) {
		writeMajorSectionHeader(content, null);
	}
	
	/**
	 * Same frame and layout as writePageHeader, but with an h3 and majorsection class names, so
	 * the CSS can style this level on its own.
	 */
	public void writeMajorSectionHeader(String content, String contentDetails) {

		if (contentDetails == null) {
			contentDetails = ""; //$NON-NLS-1$ 
		}

		startTag("div"); //$NON-NLS-1$

		println("<b class=\"rounded_page\"><b class=\"rounded_page1\"><b></b></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page3\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page5\"></b></b>"); //$NON-NLS-1$

		startTag("div","class=\"rounded_pagefg\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (contentDetails.length() == 0) {
			println("<h3 class=\"majorsection-title\">"+content+"</h3>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td valign=\"middle\">");  //$NON-NLS-1$
			println("<h3 class=\"majorsection-title\">"+content+"</h3>"); //$NON-NLS-1$ //$NON-NLS-2$
			println("</td><td align=\"right\" valign=\"middle\">");  //$NON-NLS-1$
			println("<span class=\"majorsection-title-details\">"+contentDetails+"</span></td></tr></table>");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		endTag();

		println("<b class=\"rounded_page\"><b class=\"rounded_page5\"></b><b class=\"rounded_page4\"></b><b class=\"rounded_page3\"></b><b class=\"rounded_page2\"><b></b></b><b class=\"rounded_page1\"><b></b></b></b>"); //$NON-NLS-1$

		endTag();

	}
	
	public void writeSectionHeader(String content) {
		writeSectionHeader(content, null);
	}
	
	/**
	 * The non-breaking space line adds vertical space above the block. The frame uses the lighter
	 * rounded_section strips and an h4 title; the tag stack is unchanged when it returns.
	 */
	public void writeSectionHeader(String content, String contentDetails) {
		
		if (contentDetails == null) {
			contentDetails = ""; //$NON-NLS-1$ 
		}

		println("&nbsp;"); //$NON-NLS-1$
		
		startTag("div"); //$NON-NLS-1$

		println("<b class=\"rounded_section\"><b class=\"rounded_section1\"><b></b></b><b class=\"rounded_section2\"><b></b></b><b class=\"rounded_section3\"></b><b class=\"rounded_section4\"></b><b class=\"rounded_section5\"></b></b>"); //$NON-NLS-1$


		startTag("div","class=\"rounded_sectionfg\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (contentDetails.length() == 0) {
			println("<h4 class=\"section-title\">"+content+"</h4>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td valign=\"middle\">");  //$NON-NLS-1$
			println("<h4 class=\"section-title\">"+content+"</h4>"); //$NON-NLS-1$ //$NON-NLS-2$
			println("</td><td align=\"right\" valign=\"middle\">");  //$NON-NLS-1$
			println("<span class=\"section-title-details\">"+contentDetails+"</span></td></tr></table>");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		endTag();



		println("<b class=\"rounded_section\"><b class=\"rounded_section5\"></b><b class=\"rounded_section4\"></b><b class=\"rounded_section3\"></b><b class=\"rounded_section2\"><b></b></b><b class=\"rounded_section1\"><b></b></b></b>"); //$NON-NLS-1$

		endTag();

	}
	
	/**
	 * The column count grows by one for each 8 elements, capped at 3, and the rows follow from it.
	 * For 20 elements: columns = min(19/8+1, 3) = 3 and rows = 19/3+1 = 7. For 30 elements the cap
	 * holds at 3 columns, so rows become 29/3+1 = 10, more than 8. For 0 elements, -1/8 truncates
	 * to 0, giving 1 column and 0 rows, so the table is empty.
	 */
	public void writeTOC(Object[] elements, TOCContentProvider provider) {
		int elementCount = elements.length;
		int columnCount = Math.max(Math.min((elementCount - 1) / MAX_TOC_ROWS + 1, MAX_TOC_COLUMNS), 1);
		int rowCount = ((elementCount - 1) / columnCount) + 1;

		boolean includeImages = provider.hasImages();
		
		println("<table>"); //$NON-NLS-1$
		for (int row = 0; row < rowCount; row++) {
			println("<tr>"); //$NON-NLS-1$ 
			for (int column = 0; column < columnCount; column++) {
				// A narrow spacer cell separates columns, but none is placed before the first.
				if (column > 0) {
					println("\t<td width=\"10\"/>"); //$NON-NLS-1$
				}
				
				// elements are laid out column by column
				int elementIndex = column * rowCount + row;
				if (elementIndex < elementCount) {
					
					// The image cell is written for every entry whenever the provider reports
					// images, even if this element has no image, so the columns stay aligned. A
					// null source gives a blank cell, and a null alt drops the alt attribute.
					if (includeImages) {
						String imageSrc = provider.getImageSrc(elements[elementIndex]);
						String imageAlt = provider.getImageAlt(elements[elementIndex]);
						print("<td valign=\"top\">"); //$NON-NLS-1$
						if (imageSrc != null) {
							print("<img src=\""); //$NON-NLS-1$
							print(imageSrc);
							if (imageAlt != null) {
								print("\" alt=\"" + imageAlt); //$NON-NLS-1$
							}
							println("\"/>"); //$NON-NLS-1$
						} else {
							print("&nbsp;"); //$NON-NLS-1$
						}
						print("</td>"); //$NON-NLS-1$
					}
					
					String link = provider.getLink(elements[elementIndex]);
					String label = provider.getLabel(elements[elementIndex]);
					
					print("<td valign=\"top\">"); //$NON-NLS-1$
					if (link != null) {
						// The link is used as an anchor name within this page. Only the label is
						// passed through XMLUtilities.encodeData; the link and image values are
						// written as given.
						print("<a href=\"#"); //$NON-NLS-1$
						print(link);
						print("\">"); //$NON-NLS-1$
					}
					print(XMLUtilities.encodeData(label));
					if (link != null) {
						println("</a>"); //$NON-NLS-1$
					}
					print("</td>"); //$NON-NLS-1$
					
				} else {
					// Padding cells keep each row at the same cell count as the filled rows,
					// adding an image-column blank when images are on.
					if (includeImages) {
						println("<td valign=\"top\">&nbsp;</td>"); //$NON-NLS-1$
					}
					println("<td valign=\"top\">&nbsp;</td>"); //$NON-NLS-1$
				}
			}
			println("</tr>"); //$NON-NLS-1$
		}
		println("</table>"); //$NON-NLS-1$
	}
	
	/**
	 * Opens a div that only the matching endMajorSubSection closes. Since endTag pops whatever is
	 * on top, calls must nest correctly.
	 */
	public void startMajorSubSection() {
		startTag("div", "class=\"majorsection-contents\""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void endMajorSubSection() {
		endTag();
	}
	
	public void startSubSection() {
		startTag("div", "class=\"section-contents\""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void endSubSection() {
		endTag();
	}
	
	/**
	 * Styled by the bodyTable rules in STATIC_CSS, which set the cell borders and a shaded header
	 * row.
	 */
	public void startStatsTable() {
		startTag("table", "class=\"bodyTable\"");  //$NON-NLS-1$ //$NON-NLS-2$ 
	}
	
	public void endStatsTable() {
		endTag();
	}
	
	public void endTag() {
		// Pops before printing, so the closing tag lines up with its opening tag. With no open
		// tag, Stack.pop throws EmptyStackException.
		String tag = (String) tags.pop();
		println("</" + tag + ">");	 //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Tags still open on the stack are not closed here; only the body and html closers are
	 * written. The body closer is skipped when startBodySection never ran, because no body was
	 * opened.
	 */
	public void finish() {
		if (writer == null) {
			return;
		}
		
		if (inBodySection) {
			writer.println();
			writer.println("</body>"); //$NON-NLS-1$
		}
		writer.println();
		writer.println("</html>"); //$NON-NLS-1$
		
		writer.flush();
		writer.close();
		// Nulling the field makes a second finish return at once.
		this.writer = null;
	}
	
    /**
     * Written into every head after any caller CSS. The class names here match those used by the
     * header, footer, section and stats table methods.
     */
    private static final String STATIC_CSS = 
    	"body {font: 70% verdana,arial,helvetica; color: #000000}\n" + //$NON-NLS-1$
    	"p  {margin-top:  3px; line-height: 1.5em}\n" + //$NON-NLS-1$
		"h1 {margin-top:  0px; margin-bottom: 6px; font: bold 150% verdana,arial,helvetica}\n" + //$NON-NLS-1$
		"h2 {margin-top: 12px; margin-bottom: 6px; font: bold 125% verdana,arial,helvetica}\n" + //$NON-NLS-1$
		"h3 {margin-top: 12px; margin-bottom: 6px; font: bold 100% verdana,arial,helvetica}\n" + //$NON-NLS-1$
		"h4 {margin-top: 12px; margin-bottom: 6px; font: bold 100% verdana,arial,helvetica}\n" + //$NON-NLS-1$
		".rounded_page{display:block}\n" + //$NON-NLS-1$
		".rounded_page *{display:block; height:1px; overflow:hidden; font-size:.01em; background:#7799DD}\n" + //$NON-NLS-1$
		".rounded_page1{ margin-left:3px; margin-right:3px; padding-left:1px; padding-right:1px; border-left:1px solid #c4d3ef; border-right:1px solid #c4d3ef; background:#99b2e5}\n" + //$NON-NLS-1$
		".rounded_page2{ margin-left:1px; margin-right:1px; padding-right:1px; padding-left:1px; border-left:1px solid #f1f4fa; border-right:1px solid #f1f4fa; background:#90ace3}\n" + //$NON-NLS-1$
		".rounded_page3{ margin-left:1px; margin-right:1px; border-left:1px solid #90ace3; border-right:1px solid #90ace3;}\n" + //$NON-NLS-1$
		".rounded_page4{ border-left:1px solid #c4d3ef; border-right:1px solid #c4d3ef}\n" + //$NON-NLS-1$
		".rounded_page5{ border-left:1px solid #99b2e5; border-right:1px solid #99b2e5}\n" + //$NON-NLS-1$
	    ".rounded_pagefg{ background:#7799DD}\n" + //$NON-NLS-1$
		".rounded_section{display:block}\n" + //$NON-NLS-1$
		".rounded_section *{display:block; height:1px; overflow:hidden; font-size:.01em; background:#C3D9FF}\n" + //$NON-NLS-1$
		".rounded_section1{ margin-left:3px; margin-right:3px; padding-left:1px; padding-right:1px; border-left:1px solid #e5eefe; border-right:1px solid #e5eefe; background:#d2e2fe}\n" + //$NON-NLS-1$
		".rounded_section2{ margin-left:1px; margin-right:1px; padding-right:1px; padding-left:1px; border-left:1px solid #f9fbfe; border-right:1px solid #f9fbfe; background:#cee0fe}\n" + //$NON-NLS-1$
		".rounded_section3{ margin-left:1px; margin-right:1px; border-left:1px solid #cee0fe; border-right:1px solid #cee0fe;}\n" + //$NON-NLS-1$
		".rounded_section4{ border-left:1px solid #e5eefe; border-right:1px solid #e5eefe}\n" + //$NON-NLS-1$
		".rounded_section5{ border-left:1px solid #d2e2fe; border-right:1px solid #d2e2fe}\n" + //$NON-NLS-1$
	    ".rounded_sectionfg{ background:#C3D9FF}\n" + //$NON-NLS-1$
    	".page-title { color: #FFFFFE; font-weight: bold; font-size: large; margin: 0px 0px 0px 8px; }\n" + //$NON-NLS-1$
    	".page-title-details { color: #FFFFFE; font-weight: bold; margin-right: 8px; margin-left: 8px; }\n" + //$NON-NLS-1$
    	".page-footer { color: #FFFFFE; font-weight: bold; margin-left: 8px}\n" + //$NON-NLS-1$
    	".page-footer-details { color: #FFFFFE; font-weight: bold; margin-right: 8px; margin-left: 8px; }\n" + //$NON-NLS-1$
		".majorsection-title { color: #FFFFFE; font-weight: bold; margin: 0px 0px 0px 8px; }\n" + //$NON-NLS-1$
		".majorsection-title-details { color: #FFFFFE; font-weight: bold; margin-right: 8px; margin-left: 8px; }\n" + //$NON-NLS-1$
		".majorsection-contents { margin: 0px 0px 15px 16px; }\n" + //$NON-NLS-1$
		".section-title { color: #1F4F8F; font-weight: bold; margin: 0px 0px 0px 6px; }\n" + //$NON-NLS-1$
		".section-title-details { font-weight: bold; margin-left: 6px; margin-right: 6px; }\n" + //$NON-NLS-1$
		".section-contents { margin: 6px 0px 15px 14px; }\n" + //$NON-NLS-1$
		".bodyTable { border: 0px solid #777777; width:100%; border-collapse: collapse; }\n" + //$NON-NLS-1$
		".bodyTable th { border: 1px solid #777777; white-space:nowrap; background-color: #EEEEEE; padding-left: 3px; padding-right: 3px; }\n" + //$NON-NLS-1$
		".bodyTable td { border: 1px solid #777777; vertical-align: top; padding-left: 3px; padding-right: 3px; }\n" + //$NON-NLS-1$
		"td[class=emptyborder] { border: 0px solid #777777; padding: 3px 0px 3px 0px; }\n"; //$NON-NLS-1$

	
	/**
	 * Supplies per-element data for writeTOC. hasImages is asked once per table, and getLink
	 * returns the anchor name without the leading '#'; a null link leaves the label unlinked.
	 */
	public interface TOCContentProvider {
		public boolean hasImages();
		public String getImageSrc(Object element);
		public String getImageAlt(Object element);
		public String getLink(Object element);
		public String getLabel(Object element);
	}
}
