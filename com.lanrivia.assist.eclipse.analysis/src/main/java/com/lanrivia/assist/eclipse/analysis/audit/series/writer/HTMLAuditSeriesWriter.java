package com.lanrivia.assist.eclipse.analysis.audit.series.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.counter.AuthorViolationCounter;
import com.lanrivia.assist.eclipse.analysis.audit.counter.DeltaViolationCounter;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByAuthorCounter;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByGroupCounter;
import com.lanrivia.assist.eclipse.analysis.audit.counter.ViolationsByProjectCounter;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesBarGraphSeverityData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.FixedViolationsByAuthorLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.FixedViolationsLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.TotalViolationsCircleGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.TotalViolationsLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationCountBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationCountLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByGroupBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByGroupLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByProjectBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByProjectLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;
import com.lanrivia.swt.graph.data.LineGraphData;
import com.lanrivia.swt.graph.painter.CircleGraphPainter;
import com.lanrivia.swt.graph.painter.GraphPainter;
import com.lanrivia.swt.graph.painter.LineGraphPainter;
import com.lanrivia.swt.graph.painter.SegmentedColumnGraphPainter;
import com.lanrivia.swt.graph.painter.SegmentedRowGraphPainter;
import com.lanrivia.swt.graph.util.GraphUtilities;
import com.lanrivia.swt.graph.util.ImageUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A class used to output an audit series html file.
 */
public class HTMLAuditSeriesWriter {
	private File baseDirectory;
	private String fileName;
	private File imageDirectory;
	private DateFormat format;

	/**
	 * Construct an HTMLAuditSeriesWriter.
	 *
	 */
	public HTMLAuditSeriesWriter() {
		// Short date and time in the default locale, used for every audit date in headers, rows
		// and problem messages. All inner writers share this instance. DateFormat is not
		// synchronized, so it should not be used on several threads at once.
		format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	/**
	 * Write the audit series to an html file.
	 *
	 * @param series The audit series to write to the html file.
	 * @param baseDirectory The directory where the audit html file is being saved.
	 * @param fileName The base name of the html file.
	 * @throws IOException if the html file cannot be written for some reason.
	 */
	public void writeSeries(AuditSeries series, File baseDirectory, String fileName) throws IOException {
		// getImageDirectory and writeImage read these fields while the series is written, so they
		// must be set before any output.
		this.baseDirectory = baseDirectory;
		this.fileName = fileName;

		// mkdirs creates any missing parent directories and does nothing if the directory already
		// exists. A failure here is reported by the FileWriter constructor as an IOException.
		baseDirectory.mkdirs();

		File htmlFile = new File(baseDirectory, fileName + ".html");
		// An existing file of the same name is overwritten.
		FileWriter writer = new FileWriter(htmlFile);
		try {
			PrintWriter printWriter = new PrintWriter(writer);
			writeSeries(printWriter, series);
			if (printWriter.checkError()) {
				throw new IOException("Could not write " + htmlFile.getAbsolutePath());
			}
		} finally {
			// Closing the FileWriter also writes out everything the PrintWriter passed to it. The
			// PrintWriter adds no buffer of its own and is not closed separately. PrintWriter
			// never throws IOException, so its write errors are read with checkError.
			writer.close();
		}
	}

	/**
	 * Get the directory where audit images should be saved.
	 *
	 * @return The directory where audit images should be saved.
	 */
	private File getImageDirectory() {
		// The directory is created only on first use, so a report whose presentations write no
		// images gets no fileName_files directory. Once set, the directory is kept by this
		// instance; later writeSeries calls do not reset it.
		if (imageDirectory == null) {
			imageDirectory = FileUtilities.getOrCreateDirectory(baseDirectory, fileName + "_files");
		}
		return imageDirectory;
	}

	/**
	 * Write the given audit series to the PrintWriter.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param series The audit series.
	 * @throws IOException if an I/O error occurs during output.
	 */
	private void writeSeries(PrintWriter writer, AuditSeries series) throws IOException {
		AuditSeriesPresentation[] presentations = series.getPresentations();
		int presentationCount = presentations.length;
		PresentationWriter[] writers = new PresentationWriter[presentationCount];

		// All writers are built before any output because the table of contents needs every
		// presentation's id, name and kind. A writer's id comes from its presentation index, so
		// anchors stay unique even when two presentations have the same kind.
		for (int i = 0; i < presentationCount; i++) {
			writers[i] = createWriter(presentations[i], i);
		}

		// The output order forms the document: head and page title, the summary table, one section
		// per presentation, then the closing tags.
		writeHeader(writer, series);
		writeTableOfContents(writer, series, writers);
		for (int i = 0; i < presentationCount; i++) {
			// createWriter returns null for a presentation without an identifier or with an
			// unknown one. Such entries produce no content section.
			if (writers[i] != null) {
				writers[i].writeContent(writer, series);
			}
		}
		writeFooter(writer, series);
	}

	/**
	 * Write the header for the audit file.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param series The audit series.
	 */
	private void writeHeader(PrintWriter writer, AuditSeries series) {
		// The product name fills both the GENERATOR meta tag and the "Powered by" line.
		String productName = Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName();
		String seriesName = series.getName();

		// Write the HTML header.
		writer.println("<html>");
		writer.println("<head>");
		writer.println("<meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">");
		writer.print("<meta name=\"GENERATOR\" content=\"");
		writer.print(productName);
		writer.println("\">");
		writer.print("<title>");
		writer.print("Audit Series");
		writer.print(" - ");
		writer.print(seriesName);
		writer.println("</title>");
		writer.println("<style type=\"text/css\">");
		writer.println("\ta {text-decoration: none;}");
		writer.println("\tbody {margin: 0px; padding: 0px 0px 10px 0px;}");
		writer.println("\tbody, p, td, th {font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 12px;}");
		writer.println("\th2 {padding: 4px 4px 4px 6px; border: 1px solid #999; color: #900; background-color: #ddd; font-weight: 900; font-size: 24px;}");
		writer.println("\th3 {padding: 4px 4px 4px 6px; border: 1px solid #aaa; color: #900; background-color: #eee; font-weight: normal; font-size: 20px;}");
		writer.println("\th4 {padding: 4px 4px 4px 6px; border: 1px solid #bbb; color: #900; background-color: #fff; font-weight: normal; font-size: 18px;}");
		writer.println("\tp {line-height: 1.3em;}");
		writer.println("\t.section {padding: 4px;}");
		writer.println("\ttable {padding:0px; width: 100%; margin-left: -2px; margin-right: -2px;}");
		writer.println("\ttable.bodyTable th, table.bodyTable td {padding: 2px 4px 2px 4px; vertical-align: top;}");
		writer.println("\ttable.bodyTable th {color: white; background-color: #bbb; text-align: left; font-weight: bold;}");
		writer.println("\ttable.bodyTable tr.a {background-color: #ddd;}");
		writer.println("\ttable.bodyTable tr.b {background-color: #eee;}");
		writer.println("\tspan.highSeverity {color: #dd0000;}");
		writer.println("\tspan.mediumSeverity {color: #3366aa;}");
		writer.println("\tspan.lowSeverity {color: #3366aa;}");
		writer.println("</style>");
		writer.println("</head>");
		writer.println();
		writer.println("<body>");
		writer.println("<div class=\"section\">");
		// The top anchor sits on the page title.
		writer.print("<h1 align=\"center\"><a name=\"top\">");
		writer.print("CodePro Audit Series");
		writer.print("</a><br><b>");
		writer.print(seriesName);
		writer.println("</b></h1>");
		writer.print("<p align=\"right\">");
		writer.print("Powered by ");
		writer.print(productName);
		writer.print(" and");
		writer.print(" <a href=\"http://www.eclipse.org\">");
		writer.print("Eclipse");
		writer.print("</a>");
		writer.println("</p>");
		writer.println("</div>");
	}

	/**
	 * Write the table of contents for the audit file.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param series The audit series.
	 * @param writers The writers of the presentations to be listed.
	 */
	private void writeTableOfContents(PrintWriter writer, AuditSeries series, PresentationWriter[] writers) {
		int presentationCount = writers.length;
		// Three presentations per row, rounded up. For example, 7 presentations need (7 + 2) / 3 =
		// 3 rows, and the last row holds one presentation and two empty slots.
		int rowCount = (presentationCount + 2) / 3;

		// The summary header has no anchor; the top anchor is on the page title.
		writeSectionHeader(writer, null, "Summary");

		// Write the summary list.
		writer.println("<br>");
		writer.println("<table cellpadding=\"0\" cellspacing=\"0\">");

		// Each row of presentations is written as two table rows: a caption row with the link
		// text, then a row with the linked thumbnail. Spacer cells separate the three slots. Slots
		// past the last presentation get empty cells so every row has the same shape.
		for (int row = 0; row < rowCount; row++) {
			int firstIndex = row * 3;
			int lastIndex = firstIndex + 3;

			// A blank spacer row separates each pair of rows from the pair above.
			if (row > 0) {
				writer.println("<tr height=\"18\"><td span=\"5\">&nbsp;</td></tr>");
			}

			writer.println("<tr>");

			for (int i = firstIndex; i < lastIndex; i++) {
				if (i > firstIndex) {
					writer.println("\t<td width=\"18pt\">&nbsp;</td>");
				}
				if (i < presentationCount) {
					writer.println("\t<td align=\"center\" width=\"30%\" bgcolor=\"eeeeee\" style=\"padding:4; border-style:solid; border-width:1pt 1pt 0pt 1pt; border-color:000000\">");
					writer.print("\t\t<a href=\"#");
					writer.print(writers[i].getId());
					writer.println("\">");
					writer.print("\t\t");
					writer.print(writers[i].getName());
					writer.print(" - ");
					writer.println(writers[i].getKind());
					writer.println("\t\t</a>");
					writer.println("\t</td>");
				}
				else {
					writer.println("\t<td>&nbsp;</td>");
				}
			}

			writer.println("</tr>");
			writer.println("<tr>");

			for (int i = firstIndex; i < lastIndex; i++) {
				if (i > firstIndex) {
					writer.println("\t<td width=\"18pt\">&nbsp;</td>");
				}
				if (i < presentationCount) {
					writer.println("\t<td align=\"center\" width=\"30%\" style=\"border-style:solid; border-width:0pt 1pt 1pt 1pt; border-color:000000\">");
					writer.print("\t\t<a href=\"#");
					writer.print(writers[i].getId());
					writer.println("\">");
					// Thumbnails are rendered at a fixed 192x119 and named by presentation index,
					// so each thumbnail has its own file.
					writeImage(writer, writers[i].getThumbnailGraphPainter(series), 192, 119, "thumbnail" + i, writers[i].getName() + " - " + writers[i].getKind());
					writer.println("\t\t</a>");
					writer.println("\t</td>");
				}
				else {
					writer.println("\t<td>&nbsp;</td>");
				}
			}

			writer.println("</tr>");
		}

		writer.println("</table>");
		writer.println("<br>");
	}

	/**
	 * Write the footer for the audit file.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param series The audit series.
	 */
	private void writeFooter(PrintWriter writer, AuditSeries series) {
		// Closes the body and html elements opened by writeHeader.
		writer.println("</body>");
		writer.println("</html>");
	}

	/**
	 * Write the header for an individual section.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param sectionId <code>String</code> containing the anchor name of the section, or null for no anchor
	 * @param sectionName <code>String</code> containing the name of the section
	 */
	private void writeSectionHeader(PrintWriter writer, String sectionId, String sectionName) {
		writer.print("<h2>");
		// With a null id the header is plain text. Otherwise the name is wrapped in the anchor
		// that the summary links to.
		if (sectionId != null) {
			writer.print("<a name=\"");
			writer.print(sectionId);
			writer.print("\">");
		}
		writer.print(sectionName);
		if (sectionId != null) {
			writer.print("</a>");
		}
		writer.println("</h2>");
	}

	/**
	 * Write the image painted by the given painter.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param painter The graph painter painting the image to be written.
	 * @param imageName <code>String</code> containing the file name of the image, without extension
	 * @param alternateText <code>String</code> containing the text to display in the event that the
	 * image cannot be shown
	 */
	private void writeImage(PrintWriter writer, GraphPainter painter, int imageWidth, int imageHeight, String imageName, String alternateText) {
		// Table presentations return no thumbnail painter. A text placeholder stands in for the
		// image, and no image file or image directory is created.
		if (painter == null) {
			writer.print("<center>");
			writer.print("No Image Available");
			writer.print("</center>");
		} else {
			// The height and width written into the tag come from the rendered image's bounds, so
			// the tag matches the stored GIF.
			Image image = painter.toImage(imageWidth, imageHeight);
			File imageFile = new File(getImageDirectory(), imageName + ".gif");
			String imagePath = imageFile.getAbsolutePath();
			ImageUtilities.writeImage(image, imagePath);

			// Make the image path relative to the base directory
			int basePathLength = baseDirectory.getAbsolutePath().length();
			// The image directory lies under baseDirectory, so the absolute image path starts with
			// the base path. Skipping the base path and one separator leaves a path relative to
			// the HTML file. For example, base /out and image /out/report_files/thumbnail0.gif
			// give report_files/thumbnail0.gif.
			if (imagePath.charAt(basePathLength) == '\\' || imagePath.charAt(basePathLength) == '/') {
				basePathLength++;
			}

			Rectangle bounds = image.getBounds();
			writer.print("<img border=\"0\" height=\"");
			writer.print(bounds.height);
			writer.print("\" width=\"");
			writer.print(bounds.width);
			if (alternateText != null) {
				writer.print("\" alt=\"");
				writer.print(alternateText);
			}
			writer.print("\" src=\"");
			writer.print(imagePath.substring(basePathLength).replace(File.separatorChar, '/'));
			writer.println("\"/>");
			image.dispose();
		}
	}

	/**
	 * Write the image painted by the given painter, followed by a caption.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param painter The graph painter painting the image to be written.
	 * @param imageName <code>String</code> containing the file name of the image, without extension
	 * @param alternateText <code>String</code> containing the text to display in the event that the
	 * image cannot be shown
	 */
	private void writeImageWithCaption(PrintWriter writer, GraphPainter painter, String imageName, String alternateText) {
		// Full-size graphs are capped at 960x720. writeGraphs passes 640x480 because several
		// graphs share a row.
		writeImageWithCaption(writer, painter, imageName, alternateText, 960, 720);
	}

	/**
	 * Write the image painted by the given painter, followed by a caption.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param painter The graph painter painting the image to be written.
	 * @param imageName <code>String</code> containing the file name of the image, without extension
	 * @param alternateText <code>String</code> containing the text to display in the event that the
	 * image cannot be shown
	 */
	private void writeImageWithCaption(PrintWriter writer, GraphPainter painter, String imageName, String alternateText, int maxWidth, int maxHeight) {
		Point graphSize = painter.computeSize(-1, -1);

		writer.println("<center>");
		writer.println("<p>");
		// Each dimension is the painter's preferred size, raised to at least 310x240 and capped at
		// maxWidth x maxHeight. For example, a preferred 200x900 under the default limits becomes
		// 310x720. If a limit is below the minimum, the limit wins.
		writeImage(writer, painter, Math.min(maxWidth, Math.max(310, graphSize.x)), Math.min(maxHeight, Math.max(240, graphSize.y)), imageName, alternateText);
		writer.println("</p>");
		if (alternateText != null) {
			writer.println("<p><b>");
			writer.println(alternateText);
			writer.println("</b></p>");
		}
		writer.println("</center>");
	}

	/**
	 * Write the given data in a HTML table format.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param columnHeaders An array of column headers. The first column shows the name of each item.
	 * @param violationCounts The counts for each violation item.
	 */
	private void writeTable(PrintWriter writer, String[] columnHeaders, int[] columnWidths, ViolationCount[] violationCounts) {
		// columnWidths must be at least as long as columnHeaders. Each ViolationCount must hold at
		// least columnCount - 1 counts, because column 0 shows the name and column k shows
		// counts[k - 1].
		int columnCount = columnHeaders.length;
		int rowCount = violationCounts.length;

		writer.println("<table class=\"bodyTable\">");
		writer.print("<tr class=\"a\">");
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			writer.print("<th width=\"");
			writer.print(columnWidths[columnIndex]);
			writer.print("%\">");
			writer.print(columnHeaders[columnIndex]);
			writer.print("</th>");
		}
		writer.println("</tr>");

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			ViolationCount violationCount = violationCounts[rowIndex];
			int[] counts = violationCount.getCounts();

			// Rows alternate classes starting with b, so the first data row differs from the
			// header row, which uses class a.
			if (rowIndex % 2 == 1) {
				writer.print("<tr class=\"a\">");
			}
			else {
				writer.print("<tr class=\"b\">");
			}
			writer.print("<td>");
			writer.print(XMLUtilities.encodeHtmlData(violationCount.getName()));
			for (int columnIndex = 1; columnIndex < columnCount; columnIndex++) {
				writer.print("</td><td align=\"right\">");
				writer.print(counts[columnIndex - 1]);
			}
			writer.println("</td></tr>");
		}

		writer.println("</table>");
		writer.println("<p></p>");
	}

	/**
	 * Write the graphs.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param painter The graph painter painting the images to be written.
	 * @param graphData The objects describing the data to be painted in the graphs.
	 * @param imagePrefix A string used to start each image file name.
	 * @param graphName <code>String</code> containing the caption and alternate text of each graph
	 */
	private void writeGraphs(PrintWriter writer, GraphPainter painter, Object[] graphData, String imagePrefix, String graphName) {
		int graphCount = graphData.length;
		Point tableDimensions = computeTableDimensions(graphCount, 3);
		int columnCount = tableDimensions.x;
		// columnCount is 0 when graphData is empty, so this division needs at least one graph.
		// Each cell gets an equal integer share of the width, e.g. 3 columns give 33 percent each.
		int width = 100 / columnCount;
		int column = 1;

		writer.print("<table align=\"center\"><tr><td width=\"");
		writer.print(width);
		writer.println("%\">");

		// Graphs fill the table row by row. The first cell is opened before the loop. Each later
		// graph either opens the next cell in the row or closes the row and starts a new one. With
		// 5 graphs in a 3x2 layout, graphs 0 to 2 form the first row and 3 and 4 the second.
		for (int i = 0; i < graphCount; i++) {
			if (i > 0) {
				if (column < columnCount) {
					writer.print("</td><td width=\"");
					writer.print(width);
					writer.println("%\">");
					column++;
				} else {
					writer.print("</td></tr><tr><td width=\"");
					writer.print(width);
					writer.println("%\">");
					column = 1;
				}
			}
			// One painter serves every graph. Each image is rendered and written by
			// writeImageWithCaption before the data is replaced, so these two calls must stay in
			// this order. Image names are imagePrefix followed by the index, so each graph gets
			// its own file.
			painter.setGraphData(graphData[i]);
			writeImageWithCaption(writer, painter, imagePrefix + i, graphName, 640, 480);
		}

		// Pads the last row with empty cells so every row has columnCount cells. In the 5-graph
		// example one empty cell is added.
		for (; column < columnCount; column++) {
			writer.print("</td><td width=\"");
			writer.print(width);
			writer.println("%\">");
		}

		writer.println("</td></tr></table>");
	}

	/**
	 * Write the given problems.
	 *
	 * @param writer The PrintWriter the audit series is written to.
	 * @param problems A list of problems.
	 */
	private void writeProblems(PrintWriter writer, ArrayList problems) {
		// An empty list writes nothing, not even the introduction. Each element is cast to String,
		// so the list must hold only Strings.
		int problemCount = problems.size();

		if (problemCount > 0) {
			writer.println("<p>");
			writer.println("The following potential problems were found:");
			writer.println("</p>");
			writer.println("<ul>");
			for (int i = 0; i < problemCount; i++) {
				writer.print("<li>");
				writer.print(XMLUtilities.encodeHtmlData((String)problems.get(i)));
				writer.println("</li>");
			}
			writer.println("</ul>");
		}
	}

	/**
	 * Create a presentation writer for the given presentation.
	 *
	 * @param presentation An audit series presentation.
	 * @param index The index of the presentation in its series.
	 * @return The new presentation writer, or null if the presentation is not recognized.
	 */
	private PresentationWriter createWriter(AuditSeriesPresentation presentation, int index) {
		String id = presentation.getIdentifier();

		if (id == null) {
			return null;
		}

		// A missing graphKind means line. An unrecognized kind falls back to a table writer for
		// most presentations and to the line graph for fixed violations by author. Neither
		// fixed-violations presentation has a bar or circle form here.
		String graphKind = presentation.getStringParameter("graphKind", null);
		
		if (graphKind == null) {
			graphKind = "line";
		}
		
		if (id.equals("com.lanrivia.assist.eclipse.totalViolationsGraph")) {
			if (graphKind.equals("line")) {
				// The id "presentation" plus the index is also the anchor written by writeTitle
				// and linked from the summary.
				return new TotalViolationsLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("bar")) {
				return new TotalViolationsBarGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("circle")) {
				return new TotalViolationsCircleGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new TotalViolationsTableWriter("presentation" + index);
			}
			else {
				return new TotalViolationsTableWriter("presentation" + index);
			}
		}
		else if (id.equals("com.lanrivia.assist.eclipse.violationsByProjectGraph")) {
			if (graphKind.equals("line")) {
				return new ViolationsByProjectLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("bar")) {
				return new ViolationsByProjectBarGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new ViolationsByProjectTableWriter("presentation" + index);
			}
			else {
				return new ViolationsByProjectTableWriter("presentation" + index);
			}
		}
		else if (id.equals("com.lanrivia.assist.eclipse.violationsByGroupGraph")) {
			if (graphKind.equals("line")) {
				return new ViolationsByGroupLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("bar")) {
				return new ViolationsByGroupBarGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new ViolationsByGroupTableWriter("presentation" + index);
			}
			else {
				return new ViolationsByGroupTableWriter("presentation" + index);
			}
		}
		else if (id.equals("com.lanrivia.assist.eclipse.violationsByAuthorGraph")) {
			if (graphKind.equals("line")) {
				return new ViolationsByAuthorLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("bar")) {
				return new ViolationsByAuthorBarGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new ViolationsByAuthorTableWriter("presentation" + index);
			}
			else {
				return new ViolationsByAuthorTableWriter("presentation" + index);
			}
		}
		else if (id.equals("com.lanrivia.assist.eclipse.totalFixedViolationsGraph")) {
			if (graphKind.equals("line")) {
				return new TotalFixedViolationsLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new TotalFixedViolationsTableWriter("presentation" + index);
			}
			else {
				return new TotalFixedViolationsTableWriter("presentation" + index);
			}
		}
		else if (id.equals("com.lanrivia.assist.eclipse.fixedViolationsByAuthorGraph")) {
			if (graphKind.equals("line")) {
				return new FixedViolationsByAuthorLineGraphWriter("presentation" + index);
			}
			else if (graphKind.equals("table")) {
				return new FixedViolationsByAuthorTableWriter("presentation" + index);
			}
			else {
				return new FixedViolationsByAuthorLineGraphWriter("presentation" + index);
			}
		}

		// Any other identifier yields null, which writeSeries skips when writing content.
		return null;
	}

// Helper methods
	/**
	 * Compute the dimensions of a table that will display a given number of items.
	 *
	 * @param count The number of items to be displayed in the table.
	 * @param maxWidth The maximum allowable width of the table.
	 * @return The dimensions of the table.
	 */
	private Point computeTableDimensions(int count, int maxWidth) {
		// Returns the most nearly square layout whose width never exceeds maxWidth. A count up to
		// maxWidth fits in one row. Otherwise the table is narrowed one column at a time for as
		// long as the row count does not grow, so rows are filled as evenly as possible. For
		// example, with maxWidth 3, 4 items give 2x2 rather than 3 plus 1, 5 items give 3x2, and 7
		// items stay 3x3 because 2 columns would need 4 rows. A count of 0 gives a width of 0.
		if (count <= maxWidth) {
			return new Point(count, 1);
		}

		int preferedWidth = maxWidth;
		// Ceiling division: (count + width - 1) / width is the number of rows needed, e.g. (7 + 3
		// - 1) / 3 = 3.
		int preferedHeight = (count + preferedWidth - 1) / preferedWidth;
		int width = preferedWidth - 1;
		int height = (count + width - 1) / width;

		// width > 0 guards the division at the end of the loop body. The loop stops as soon as one
		// fewer column would add a row.
		while (width > 0 && height <= preferedHeight) {
			preferedWidth = width;
			preferedHeight = height;
			width = preferedWidth - 1;
			height = (count + width - 1) / width;
		}

		return new Point(preferedWidth, preferedHeight);
	}


	/**
	 * The base-class for audit series presentation writers.
	 */
	public abstract class PresentationWriter {
		/**
		 * These are inner classes so each writer can use the outer date format and the shared
		 * writing helpers. The id serves both as the section anchor and as the summary link
		 * target; name and kind form the link text.
		 */
		private String id;
		private String name;
		private String kind;

		/**
		 * Construct a PresentationWriter.
		 *
		 * @param id The identifier of the presentation.
		 * @param name The name of the presentation.
		 * @param kind The kind of presentation.
		 */
		public PresentationWriter(String id, String name, String kind) {
			this.id = id;
			this.name = name;
			this.kind = kind;
		}

		/**
		 * Get the identifier of the presentation.
		 *
		 * @return The identifier of the presentation.
		 */
		public String getId() {
			return id;
		}
		/**
		 * Get the name of the presentation.
		 *
		 * @return The name of the presentation.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Get the kind of the presentation.
		 *
		 * @return The kind of the presentation.
		 */
		public String getKind() {
			return kind;
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public abstract GraphPainter getThumbnailGraphPainter(AuditSeries series);

		/**
		 * Write a reference to this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 */
		public void writeReference(PrintWriter writer) {
			// The link text matches the summary cell: name, a dash, then kind.
			writer.print("<a href=\"#");
			writer.print(id);
			writer.print("\">");
			writer.print(name);
			writer.print(" - ");
			writer.print(kind);
			writer.println("</a>");
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public abstract void writeContent(PrintWriter writer, AuditSeries series);

		/**
		 * Write the this presentation's title.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 */
		protected void writeTitle(PrintWriter writer) {
			// The section header carries the anchor that the summary and writeReference link to.
			writeSectionHeader(writer, id, name);
		}
	}


	/**
	 * A presentation writer for total violations presentations.
	 */
	public abstract class TotalViolationsWriter extends PresentationWriter {
		/**
		 * Construct a TotalViolationsWriter.
		 *
		 * @param id The id of the presentation to write.
		 * @param name The name of the presentation to write.
		 * @param kind The kind of the presentation to write.
		 */
		public TotalViolationsWriter(String id, String name, String kind) {
			super(id, name, kind);
		}

		/**
		 * Return a list of possible problems.
		 *
		 * @param series The audit series.
		 * @return The arraylist of problems.
		 */
		protected ArrayList computeProblems(AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			ArrayList problems = new ArrayList();
			int setCount = violationSets.length;
			// The previous values start at Integer.MAX_VALUE, so the first audit can never count
			// as an increase and problems are reported only from the second set on. Severity
			// indices follow the table labels: 2 high, 1 medium, 0 low.
			int previousTotal = Integer.MAX_VALUE;
			int previousHigh = Integer.MAX_VALUE;
			int previousMedium = Integer.MAX_VALUE;
			int previousLow = Integer.MAX_VALUE;
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < setCount; i++) {
				AuditViolationSet violationSet = violationSets[i];
				int total = violationSet.getViolationCount();
				int high = violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
				int medium = violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
				int low = violationSet.getViolationCount(AuditRule.LOW_SEVERITY);

				// When the total rose, the sentence gives the old and new totals and then names
				// each severity that rose. The joining words give "A, B and C" for three
				// severities and "A and B" for two. If no single severity rose, the sentence ends
				// after the totals.
				if (total > previousTotal) {
					boolean needsConjunctive = false;

					// The buffer is reused for every message and is cleared before each one.
					buffer.setLength(0);
					buffer.append("The total number of violations increased on ");
					buffer.append(format.format(violationSet.getStartTime().getTime()));
					buffer.append(" from ");
					buffer.append(previousTotal);
					buffer.append(" to ");
					buffer.append(total);
					if (high > previousHigh) {
						buffer.append(" because the number of high severity violations increased from ");
						buffer.append(previousHigh);
						buffer.append(" to ");
						buffer.append(high);
						needsConjunctive = true;
					}
					if (medium > previousMedium) {
						if (needsConjunctive) {
							if (low > previousLow) {
								buffer.append(", ");
							}
							else {
								buffer.append(" and ");
							}
						}
						else {
							buffer.append(" because ");
						}
						buffer.append(" the number of medium severity violations increased from ");
						buffer.append(previousMedium);
						buffer.append(" to ");
						buffer.append(medium);
						needsConjunctive = true;
					}
					if (low > previousLow) {
						if (needsConjunctive) {
							buffer.append(" and ");
						}
						buffer.append(" the number of low severity violations increased from ");
						buffer.append(previousLow);
						buffer.append(" to ");
						buffer.append(low);
					}
					buffer.append('.');
					problems.add(buffer.toString());
				}
				else if (high > previousHigh || medium > previousMedium || low > previousLow) {
					boolean needsConjunctive = false;

					buffer.setLength(0);
					buffer.append("On ");
					buffer.append(format.format(violationSet.getStartTime().getTime()));
					if (high > previousHigh) {
						buffer.append(" the number of high severity violations increased from ");
						buffer.append(previousHigh);
						buffer.append(" to ");
						buffer.append(high);
						needsConjunctive = true;
					}
					if (medium > previousMedium) {
						if (needsConjunctive) {
							if (low > previousLow) {
								buffer.append(", ");
							}
							else {
								buffer.append(" and ");
							}
						}
						buffer.append(" the number of medium severity violations increased from ");
						buffer.append(previousMedium);
						buffer.append(" to ");
						buffer.append(medium);
						needsConjunctive = true;
					}
					if (low > previousLow) {
						if (needsConjunctive) {
							buffer.append(" and ");
						}
						buffer.append(" the number of low severity violations increased from ");
						buffer.append(previousLow);
						buffer.append(" to ");
						buffer.append(low);
					}
					buffer.append('.');
					problems.add(buffer.toString());
				}

				// Every set becomes the baseline for the next one, whether or not a message was
				// added. Changes are always measured against the audit just before.
				previousTotal = total;
				previousHigh = high;
				previousMedium = medium;
				previousLow = low;
			}

			return problems;
		}
	}


	/**
	 * A presentation writer for total audit violations presented as a line graph.
	 */
	public class TotalViolationsLineGraphWriter extends TotalViolationsWriter {
		/**
		 * Construct a TotalViolationsLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalViolationsLineGraphWriter(String id) {
			super(id, "Total Violations", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			// The thumbnail omits the line width and key that the full-size painter sets. Its
			// colors and point shapes are the same.
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getSeverityColorsWithTotal());
			painter.setPointPainters(new LineGraphPainter.PointPainter[] {
				new LineGraphPainter.SquarePainter(),
				new LineGraphPainter.DiamondPainter(),
				new LineGraphPainter.TrianglePainter(),
				new LineGraphPainter.CirclePainter()
			});
			painter.setGraphData(new TotalViolationsLineGraphData(series));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			// Same colors and point shapes as the thumbnail, plus thicker lines and a key for the
			// full-size graph.
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getSeverityColorsWithTotal());
			painter.setLineWidth(2);
			painter.setKeyLocation(4);
			painter.setPointPainters(new LineGraphPainter.PointPainter[] {
				new LineGraphPainter.SquarePainter(),
				new LineGraphPainter.DiamondPainter(),
				new LineGraphPainter.TrianglePainter(),
				new LineGraphPainter.CirclePainter()
			});
			painter.setGraphData(new TotalViolationsLineGraphData(series));

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the total number of violations ");
			writer.print("found each time the code was audited. It also shows the ");
			writer.println("total number of violations of each severity level.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "totalViolations_line", getName());
			writeProblems(writer, computeProblems(series));
		}
	}


	/**
	 * A presentation writer for total audit violations presented as a bar graph.
	 */
	public class TotalViolationsBarGraphWriter extends TotalViolationsWriter {
		/**
		 * Construct a TotalViolationsBarGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalViolationsBarGraphWriter(String id) {
			super(id, "Total Violations", "Bar Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			SegmentedColumnGraphPainter painter = new SegmentedColumnGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setGraphData(new AuditSeriesBarGraphSeverityData(series));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			SegmentedColumnGraphPainter painter = new SegmentedColumnGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setKeyLocation(4);
			painter.setGraphData(new AuditSeriesBarGraphSeverityData(series));

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the total number of violations ");
			writer.print("found each time the code was audited. It also shows the ");
			writer.println("relative number of violations of each severity level.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "totalViolations_column", getName());
			writeProblems(writer, computeProblems(series));
		}
	}


	/**
	 * A presentation writer for total audit violations presented as circle graphs.
	 */
	public class TotalViolationsCircleGraphWriter extends TotalViolationsWriter {
		/**
		 * Construct a TotalViolationsCircleGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalViolationsCircleGraphWriter(String id) {
			super(id, "Total Violations", "Circle Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			// The thumbnail shows only the most recent audit, so at least one violation set is
			// required.
			AuditViolationSet violationSet = violationSets[violationSets.length - 1];
			CircleGraphPainter painter = new CircleGraphPainter(Display.getDefault());
			painter.setWedgeColors(GraphUtilities.getSeverityColors());
			painter.setKeyLocation(0);
			painter.setGraphData(new TotalViolationsCircleGraphData(violationSet, violationSet.getViolationCount()));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			CircleGraphPainter painter = new CircleGraphPainter(Display.getDefault());
			painter.setWedgeColors(GraphUtilities.getSeverityColors());
			painter.setShowWedgeValues(true);
			painter.setKeyLocation(4);

			// Every full-size circle is scaled to the series maximum so sizes can be compared
			// across audits. The thumbnail instead scales the last audit against its own total.
			int maxViolations = series.getMaximumViolationCount();
			AuditViolationSet[] violationSets = series.getViolationSets();
			int graphCount = violationSets.length;
			Object[] graphData = new Object[graphCount];
			for (int i = 0; i < graphCount; i++) {
				graphData[i] = new TotalViolationsCircleGraphData(violationSets[i], maxViolations);
			}

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graphs shows the total number of violations ");
			writer.print("found each time the code was audited. They also show the ");
			writer.println("relative number of violations of each severity level.");
			writer.println("</p>");

			writeGraphs(writer, painter, graphData, "totalViolations_circle_", getName());
			writeProblems(writer, computeProblems(series));
		}
	}


	/**
	 * A presentation writer for total audit violations presented as a table.
	 */
	public class TotalViolationsTableWriter extends TotalViolationsWriter {
		/**
		 * Construct a TotalViolationsTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalViolationsTableWriter(String id) {
			super(id, "Total Violations", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			ViolationCount[] counts = new ViolationCount[setCount];

			for (int i = 0; i < setCount; i++) {
				AuditViolationSet violationSet = violationSets[i];
				// Columns run in this order: total, then severities 2, 1 and 0, matching the
				// headers below.
				counts[i] = new ViolationCount(format.format(violationSet.getStartTime().getTime()), new int[] {
					violationSet.getViolationCount(),
					violationSet.getViolationCount(AuditRule.HIGH_SEVERITY),
					violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY),
					violationSet.getViolationCount(AuditRule.LOW_SEVERITY)
				});
			}

			writeTitle(writer);

			writer.print("The following table shows the total number of violations ");
			writer.print("found each time the code was audited. It also shows the ");
			writer.println("total number of violations of each severity level.");

			// The widths are 40 + 4 x 15 = 100 percent.
			writeTable(
				writer,
				new String[] {
					"Audit Date",
					"Total",
					AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY],
					AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY],
					AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY]
				},
				new int[] {
					40, 15, 15, 15, 15
				},
				counts
			);
			writeProblems(writer, computeProblems(series));
		}
	}


	/**
	 * A presentation writer for violations by project presented as a line graph.
	 */
	public class ViolationsByProjectLineGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByProjectLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByProjectLineGraphWriter(String id) {
			super(id, "Violations by Project", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			// One line color and one point shape per project.
			int lineCount = series.getProjects().length;
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setGraphData(new ViolationsByProjectLineGraphData(series));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			ViolationsByProjectCounter counter = new ViolationsByProjectCounter(series);
			LineGraphData data = new ViolationsByProjectLineGraphData(series);
			IProject[] projects = series.getProjects();
			AuditViolationSet[] violationSets = series.getViolationSets();
			int lineCount = projects.length;
			ArrayList problems = new ArrayList();
			ViolationCount[] violationCounts = counter.getTableCounts();

			// Rows are read by position: violationCounts[i] must describe projects[i], and its
			// j-th count must belong to violationSets[j]. Each row starts at Integer.MAX_VALUE so
			// the first audit is never reported as an increase.
			for (int i = 0; i < lineCount; i++) {
				int[] violationsInProject = violationCounts[i].getCounts();
				int previousValue = Integer.MAX_VALUE;
				for (int j = 0; j < violationsInProject.length; j++) {
					if (violationsInProject[j] > previousValue) {
						problems.add("The number of violations in the project " + projects[i].getName()
							+ " increased on " + format.format(violationSets[j].getStartTime().getTime())
							+ " from " + previousValue + " to " + violationsInProject[j] + ".");
					}
					previousValue = violationsInProject[j];
				}
			}

			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setKeyLocation(4);
			painter.setGraphData(data);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the total number of violations ");
			writer.println("found in each of the projects that were audited.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "violationsByProject_line", getName());
			writeProblems(writer, problems);
		}
	}


	/**
	 * A presentation writer for violations by project presented as bar graphs.
	 */
	public class ViolationsByProjectBarGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByProjectBarGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByProjectBarGraphWriter(String id) {
			super(id, "Violations by Project", "Bar Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			// The thumbnail shows only the last audit and needs at least one result set. Its bars
			// are scaled to that audit's largest project count.
			ViolationsByProjectCounter counter = new ViolationsByProjectCounter(series);
			IProject[] projects = counter.getProjects();
			AuditViolationSet[] violationSets = counter.getResultSets();
			int lastSet = violationSets.length - 1;
			SegmentedColumnGraphPainter painter = new SegmentedColumnGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setGraphData(new ViolationsByProjectBarGraphData(
				violationSets[lastSet],
				projects,
				counter.getCountsForSet(lastSet),
				counter.getMaximumViolationsInProject(lastSet)
			));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			ViolationsByProjectCounter counter = new ViolationsByProjectCounter(series);
			IProject[] projects = counter.getProjects();
			AuditViolationSet[] violationSets = counter.getResultSets();
			// One maximum over all audits is shared by every bar graph so their scales match.
			int maxViolations = counter.getMaximumViolationsInProject();
			int graphCount = violationSets.length;
			Object[] graphData = new Object[graphCount];
			for (int i = 0; i < graphCount; i++) {
				graphData[i] = new ViolationsByProjectBarGraphData(
					violationSets[i],
					projects,
					counter.getCountsForSet(i),
					maxViolations
				);
			}
			// writeGraphs sets the data for each graph, so none is set here.
			SegmentedColumnGraphPainter painter = new SegmentedColumnGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setKeyLocation(4);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graphs show the total number of violations ");
			writer.print("found in each of the the projects that were audited ");
			writer.print("at a specific point in time. They also show the ");
			writer.println("relative number of violations of each severity level.");
			writer.println("</p>");

			writeGraphs(writer, painter, graphData, "violationsByProject_bar_", getName());
		}
	}


	/**
	 * A presentation writer for violations by project presented as a table.
	 */
	public class ViolationsByProjectTableWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByProjectTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByProjectTableWriter(String id) {
			super(id, "Violations by Project", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			// Column widths are in percent, and the name column takes whatever the date columns
			// leave. With 3 audits each date column gets 100 / 5 = 20 and the name column 100 - 60
			// = 40. With 4 audits each gets 16 and the names get 36. The widths always sum to 100,
			// and the name column keeps at least about two units.
			int unit = 100 / (setCount + 2);
			String[] columnHeaders = new String[setCount + 1];
			int[] columnWidths = new int[setCount + 1];

			columnHeaders[0] = "Project";
			columnWidths[0] = 100 - (unit * setCount);
			for (int i = 0; i < setCount; i++) {
				columnHeaders[i + 1] = format.format(violationSets[i].getStartTime().getTime());
				columnWidths[i + 1] = unit;
			}

			ViolationCount[] tableCounts = new ViolationsByProjectCounter(series).getTableCounts();
			ArrayList problems = new ArrayList();

			// This is the same increase check as the line graph, but the project name comes from
			// the table row itself.
			for (int i = 0; i < tableCounts.length; i++) {
				int[] violationsInProject = tableCounts[i].getCounts();
				int previousValue = Integer.MAX_VALUE;
				for (int j = 0; j < violationsInProject.length; j++) {
					if (violationsInProject[j] > previousValue) {
						problems.add("The number of violations in the project " + tableCounts[i].getName()
							+ " increased on " + format.format(violationSets[j].getStartTime().getTime())
							+ " from " + previousValue + " to " + violationsInProject[j] + ".");
					}
					previousValue = violationsInProject[j];
				}
			}

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following table shows the total number of violations ");
			writer.print("found in each of the the projects that were audited ");
			writer.println("at each of the times an audit was performed. ");
			writer.println("</p>");

			writeTable(writer, columnHeaders, columnWidths, tableCounts);
			writeProblems(writer, problems);
		}
	}


	/**
	 * A presentation writer for violations by audit rule group presented as a line graph.
	 */
	public class ViolationsByGroupLineGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByGroupLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByGroupLineGraphWriter(String id) {
			super(id, "Violations by Audit Rule Group", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			ViolationsByGroupCounter counter = new ViolationsByGroupCounter(series);
			// The counter's group count sets the number of line colors and point shapes.
			int lineCount = counter.getGroupCount();
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setGraphData(new ViolationsByGroupLineGraphData(series));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			LineGraphData data = new ViolationsByGroupLineGraphData(series);
			ArrayList problems = new ArrayList();
			ViolationsByGroupCounter counter = new ViolationsByGroupCounter(series);
			AuditViolationSet[] violationSets = counter.getResultSets();
			ViolationCount[] violationCounts = counter.getTableCounts();
			int lineCount = violationCounts.length;

			// Here lineCount comes from the table rows themselves, so every group row is checked.
			// Count j must line up with violationSets[j] from the same counter.
			for (int i = 0; i < lineCount; i++) {
				int[] violationsInGroup = violationCounts[i].getCounts();
				int previousValue = Integer.MAX_VALUE;
				for (int j = 0; j < violationsInGroup.length; j++) {
					if (violationsInGroup[j] > previousValue) {
						problems.add("The number of violations in the group " + violationCounts[i].getName()
							+ " increased on " + format.format(violationSets[j].getStartTime().getTime())
							+ " from " + previousValue + " to " + violationsInGroup[j] + ".");
					}
					previousValue = violationsInGroup[j];
				}
			}

			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setKeyLocation(4);
			painter.setGraphData(data);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.println("used to analyze the code.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "violationsByGroup_line", getName());
			writeProblems(writer, problems);
		}
	}


	/**
	 * A presentation writer for violations by audit rule group presented as bar graphs.
	 */
	public class ViolationsByGroupBarGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByGroupBarGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByGroupBarGraphWriter(String id) {
			super(id, "Violations by Audit Rule Group", "Bar Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			ViolationsByGroupCounter counter = new ViolationsByGroupCounter(series);
			AnalysisItemGroup[] groups = counter.getGroups();
			AuditViolationSet[] violationSets = counter.getResultSets();
			// Only the most recent audit appears in the thumbnail; at least one result set is
			// required.
			int lastGraph = violationSets.length - 1;
			SegmentedRowGraphPainter painter = new SegmentedRowGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setGraphData(new ViolationsByGroupBarGraphData(
				violationSets[lastGraph],
				groups,
				counter.getCountsForSet(lastGraph),
				counter.getMaximumViolationsInGroup(lastGraph)
			));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			ViolationsByGroupCounter counter = new ViolationsByGroupCounter(series);
			AnalysisItemGroup[] groups = counter.getGroups();
			AuditViolationSet[] violationSets = counter.getResultSets();
			// One maximum over all audits keeps every group bar graph on the same scale.
			int maxViolations = counter.getMaximumViolationsInGroup();
			int graphCount = violationSets.length;
			Object[] graphData = new Object[graphCount];
			for (int i = 0; i < graphCount; i++) {
				graphData[i] = new ViolationsByGroupBarGraphData(
					violationSets[i],
					groups,
					counter.getCountsForSet(i),
					maxViolations
				);
			}

			// writeGraphs sets the data for each graph, so none is set here.
			SegmentedRowGraphPainter painter = new SegmentedRowGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setKeyLocation(4);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graphs show the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.print("used to analyze the code at each of the times an ");
			writer.print("audit was performed. They also show the relative ");
			writer.println("number of violations of each severity level.");
			writer.println("</p>");

			writeGraphs(writer, painter, graphData, "violationsByGroup_bar_", getName());
		}
	}


	/**
	 * A presentation writer for violations by audit rule group presented as a table.
	 */
	public class ViolationsByGroupTableWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByGroupTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByGroupTableWriter(String id) {
			super(id, "Violations by Audit Rule Group", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			int unit = 100 / (setCount + 2);
			String[] columnHeaders = new String[setCount + 1];
			int[] columnWidths = new int[setCount + 1];

			columnHeaders[0] = "Audit Rule Group";
			// Same width scheme as the project table: the group column takes the remainder.
			columnWidths[0] = 100 - (unit * setCount);
			for (int i = 0; i < setCount; i++) {
				columnHeaders[i + 1] = format.format(violationSets[i].getStartTime().getTime());
				columnWidths[i + 1] = unit;
			}

			ViolationCount[] tableCounts = new ViolationsByGroupCounter(series).getTableCounts();

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following table shows the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.print("used to analyze the code at each of the times an ");
			writer.println("audit was performed.");
			writer.println("</p>");

			writeTable(writer, columnHeaders, columnWidths, tableCounts);
		}
	}


	/**
	 * A presentation writer for violations by author presented as a line graph.
	 */
	public class ViolationsByAuthorLineGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByAuthorLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByAuthorLineGraphWriter(String id) {
			super(id, "Violations by Author", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(series);
			// The line count follows the data's labels, so colors and point shapes match the
			// number of lines.
			LineGraphData data = new ViolationCountLineGraphData(series, counter.getCountsByAuthor());
			int lineCount = data.getLineLabels().length;
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setGraphData(data);
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(series);
			LineGraphData data = new ViolationCountLineGraphData(series, counter.getCountsByAuthor());
			int lineCount = data.getLineLabels().length;
			ArrayList problems = new ArrayList();
			AuditViolationSet[] violationSets = counter.getResultSets();
			ViolationCount[] violationCounts = counter.getTableCounts();

			// lineCount comes from the graph data's line labels but is used to index the counter's
			// table rows. Both must list the same authors in the same order.
			for (int i = 0; i < lineCount; i++) {
				int[] violationsInGroup = violationCounts[i].getCounts();
				int previousValue = Integer.MAX_VALUE;
				for (int j = 0; j < violationsInGroup.length; j++) {
					if (violationsInGroup[j] > previousValue) {
						problems.add("The number of violations by the author " + violationCounts[i].getName()
							+ " increased on " + format.format(violationSets[j].getStartTime().getTime())
							+ " from " + previousValue + " to " + violationsInGroup[j] + ".");
					}
					previousValue = violationsInGroup[j];
				}
			}

			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setKeyLocation(4);
			painter.setGraphData(data);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.println("used to analyze the code.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "violationsByAuthor_line", getName());
			writeProblems(writer, problems);
		}
	}


	/**
	 * A presentation writer for violations by author presented as bar graphs.
	 */
	public class ViolationsByAuthorBarGraphWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByAuthorBarGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByAuthorBarGraphWriter(String id) {
			super(id, "Violations by Author", "Bar Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(series);
			AuditViolationSet[] violationSets = counter.getResultSets();
			String[] authors = counter.getAuthors();
			// Only the most recent audit appears in the thumbnail; at least one result set is
			// required.
			int lastGraph = violationSets.length - 1;
			SegmentedRowGraphPainter painter = new SegmentedRowGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setGraphData(new ViolationCountBarGraphData(
				violationSets[lastGraph],
				authors,
				counter.getCountsForSet(lastGraph),
				counter.getMaximumViolationsForAuthor(lastGraph)
			));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			ViolationsByAuthorCounter counter = new ViolationsByAuthorCounter(series);
			AuditViolationSet[] violationSets = counter.getResultSets();
			String[] authors = counter.getAuthors();
			// One maximum over all audits keeps every author bar graph on the same scale.
			int maxViolations = counter.getMaximumViolationsForAuthor();
			int graphCount = violationSets.length;
			Object[] graphData = new Object[graphCount];
			for (int i = 0; i < graphCount; i++) {
				graphData[i] = new ViolationCountBarGraphData(
					violationSets[i],
					authors,
					counter.getCountsForSet(i),
					maxViolations
				);
			}

			SegmentedRowGraphPainter painter = new SegmentedRowGraphPainter(Display.getDefault());
			painter.setSegmentColors(GraphUtilities.getSeverityColors());
			painter.setKeyLocation(4);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graphs show the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.print("used to analyze the code at each of the times an ");
			writer.print("audit was performed. They also show the relative ");
			writer.println("number of violations of each severity level.");
			writer.println("</p>");

			writeGraphs(writer, painter, graphData, "violationsByAuthor_bar_", getName());
		}
	}


	/**
	 * A presentation writer for violations by author presented as a table.
	 */
	public class ViolationsByAuthorTableWriter extends PresentationWriter {
		/**
		 * Construct a ViolationsByAuthorTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public ViolationsByAuthorTableWriter(String id) {
			super(id, "Violations by Author", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			int unit = 100 / (setCount + 2);
			String[] columnHeaders = new String[setCount + 1];
			int[] columnWidths = new int[setCount + 1];

			columnHeaders[0] = "Author";
			// Same width scheme as the project table: the author column takes the remainder.
			columnWidths[0] = 100 - (unit * setCount);
			for (int i = 0; i < setCount; i++) {
				columnHeaders[i + 1] = format.format(violationSets[i].getStartTime().getTime());
				columnWidths[i + 1] = unit;
			}

			ViolationCount[] tableCounts = new ViolationsByAuthorCounter(series).getTableCounts();

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following table shows the total number of violations ");
			writer.print("found in each of the audit rule groups that were ");
			writer.print("used to analyze the code at each of the times an ");
			writer.println("audit was performed.");
			writer.println("</p>");

			writeTable(writer, columnHeaders, columnWidths, tableCounts);
		}
	}


	/**
	 * A presentation writer for fixed audit violations presented as a line graph.
	 */
	public class TotalFixedViolationsLineGraphWriter extends PresentationWriter {
		/**
		 * Construct a TotalFixedViolationsLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalFixedViolationsLineGraphWriter(String id) {
			super(id, "Total Fixed Violations", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getSeverityColorsWithTotal());
			painter.setPointPainters(new LineGraphPainter.PointPainter[] {
				new LineGraphPainter.SquarePainter(),
				new LineGraphPainter.DiamondPainter(),
				new LineGraphPainter.TrianglePainter(),
				new LineGraphPainter.CirclePainter()
			});
			painter.setGraphData(new FixedViolationsLineGraphData(series));
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			// Same colors and point shapes as the thumbnail, plus thicker lines and a key for the
			// full-size graph.
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getSeverityColorsWithTotal());
			painter.setLineWidth(2);
			painter.setKeyLocation(4);
			painter.setPointPainters(new LineGraphPainter.PointPainter[] {
				new LineGraphPainter.SquarePainter(),
				new LineGraphPainter.DiamondPainter(),
				new LineGraphPainter.TrianglePainter(),
				new LineGraphPainter.CirclePainter()
			});
			painter.setGraphData(new FixedViolationsLineGraphData(series));

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the number of violations ");
			writer.print("that were fixed between each audit time and the ");
			writer.print("previous audit time. It also shows the number of ");
			writer.println("violations fixed at each severity level.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "fixedViolations_line", getName());
		}
	}


	/**
	 * A presentation writer for fixed audit violations presented as a table.
	 */
	public class TotalFixedViolationsTableWriter extends PresentationWriter {
		/**
		 * Construct a TotalFixedViolationsTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public TotalFixedViolationsTableWriter(String id) {
			super(id, "Total Fixed Violations", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			// There is one row per pair of consecutive audits, dated by the later audit, so there
			// are setCount - 1 rows. At least one set is required because violationSets[0] is
			// read. Each value is previous minus current: a drop from 10 to 7 shows 3 fixed, and a
			// rise shows as a negative number.
			ViolationCount[] counts = new ViolationCount[setCount - 1];
			int previousTotal = violationSets[0].getViolationCount();
			int previousHigh = violationSets[0].getViolationCount(AuditRule.HIGH_SEVERITY);
			int previousMedium = violationSets[0].getViolationCount(AuditRule.MEDIUM_SEVERITY);
			int previousLow = violationSets[0].getViolationCount(AuditRule.LOW_SEVERITY);

			for (int i = 1; i < setCount; i++) {
				AuditViolationSet violationSet = violationSets[i];
				int currentTotal = violationSet.getViolationCount();
				int currentHigh = violationSet.getViolationCount(AuditRule.HIGH_SEVERITY);
				int currentMedium = violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
				int currentLow = violationSet.getViolationCount(AuditRule.LOW_SEVERITY);

				counts[i - 1] = new ViolationCount(format.format(violationSet.getStartTime().getTime()), new int[] {
					previousTotal - currentTotal,
					previousHigh - currentHigh,
					previousMedium - currentMedium,
					previousLow - currentLow
				});

				previousTotal = currentTotal;
				previousHigh = currentHigh;
				previousMedium = currentMedium;
				previousLow = currentLow;
			}

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following table shows the number of violations ");
			writer.print("that were fixed between each audit time and the ");
			writer.print("previous audit time. It also shows the number of ");
			writer.println("violations fixed at each severity level.");
			writer.println("</p>");

			writeTable(
				writer,
				new String[] {
					"Audit Date",
					"Total",
					AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY],
					AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY],
					AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY]
				},
				new int[] {
					40, 15, 15, 15, 15
				},
				counts
			);
		}
	}



	/**
	 * A presentation writer for fixed audit violations by author presented as a line graph.
	 */
	public class FixedViolationsByAuthorLineGraphWriter extends PresentationWriter {
		/**
		 * Construct a FixedViolationsByAuthorLineGraphWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public FixedViolationsByAuthorLineGraphWriter(String id) {
			super(id, "Fixed Violations by Author", "Line Graph");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			// The line count follows the data's labels, so colors and point shapes match the
			// number of lines.
			LineGraphData data = new FixedViolationsByAuthorLineGraphData(series);
			int lineCount = data.getLineLabels().length;
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setGraphData(data);
			return painter;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			LineGraphData data = new FixedViolationsByAuthorLineGraphData(series);
			int lineCount = data.getLineLabels().length;
			LineGraphPainter painter = new LineGraphPainter(Display.getDefault());
			painter.setLineColors(GraphUtilities.getLineGraphColors(lineCount));
			painter.setPointPainters(GraphUtilities.getLineGraphPointPainters(lineCount));
			painter.setLineWidth(2);
			painter.setKeyLocation(4);
			painter.setGraphData(data);

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the number of violations ");
			writer.print("that were fixed between each audit time and the ");
			writer.println("previous audit time, grouped by author.");
			writer.println("</p>");

			writeImageWithCaption(writer, painter, "fixedViolationsByAuthor_line", getName());
		}
	}

	/**
	 * A presentation writer for fixed audit violations by author presented as a table.
	 */
	public class FixedViolationsByAuthorTableWriter extends PresentationWriter {
		/**
		 * Construct a FixedViolationsByAuthorTableWriter.
		 *
		 * @param id The id of the presentation to write.
		 */
		public FixedViolationsByAuthorTableWriter(String id) {
			super(id, "Fixed Violations by Author", "Table");
		}

		/**
		 * Get the painter for the thumbnail of this presentation.
		 * The result may be null.
		 *
		 * @return The painter for the thumbnail of this presentation.
		 */
		public GraphPainter getThumbnailGraphPainter(AuditSeries series) {
			return null;
		}

		/**
		 * Write this presentation.
		 *
		 * @param writer The PrintWriter the audit series is written to.
		 * @param series The audit series representing the presenter's data model.
		 */
		public void writeContent(PrintWriter writer, AuditSeries series) {
			AuditViolationSet[] violationSets = series.getViolationSets();
			int setCount = violationSets.length;
			int unit = 100 / (setCount + 2);
			String[] columnHeaders = new String[setCount + 1];
			int[] columnWidths = new int[setCount + 1];

			columnHeaders[0] = "Author";
			// Same width scheme as the project table, with one date column for every audit.
			columnWidths[0] = 100 - (unit * setCount);
			for (int i = 0; i < setCount; i++) {
				columnHeaders[i + 1] = format.format(violationSets[i].getStartTime().getTime());
				columnWidths[i + 1] = unit;
			}

			// The headers cover every audit, and writeTable reads one count per date column from
			// each row.
			ViolationCount[] tableCounts = new DeltaViolationCounter(new AuthorViolationCounter(series)).getViolationCounts();

			writeTitle(writer);

			writer.println("<p>");
			writer.print("The following graph shows the number of violations ");
			writer.print("that were fixed between each audit time and the ");
			writer.println("previous audit time, grouped by author.");
			writer.println("</p>");

			writeTable(writer, columnHeaders, columnWidths, tableCounts);
		}
	}
}
