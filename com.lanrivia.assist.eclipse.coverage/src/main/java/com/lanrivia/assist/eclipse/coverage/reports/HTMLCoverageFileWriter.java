/*
 * Writes one HTML page showing the coverage of a single compilation unit. The page starts with a
 * header holding summary statistics and a colour legend, then shows every source line in a table
 * coloured by its LineCodeCoverage, and ends with a product footer. writeSourceFile is the only
 * public entry point. It opens a FileWriter on the target file, runs the header, contents and
 * footer steps in that order, and finishes the HTMLWriter in a finally block. Percentages below an
 * optional minimum threshold are wrapped in a red "threshold" span.
 */
package com.lanrivia.assist.eclipse.coverage.reports;

import com.lanrivia.assist.eclipse.coverage.model.CompilationUnitCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.model.LineCodeCoverage;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class HTMLCoverageFileWriter
{
	//////////////////////////////////////////////////
	// Instance Data
	//////////////////////////////////////////////////

	private CompilationUnitCodeCoverage compilationCoverage;

	private File file;

	private HTMLWriter htmlWriter;

	private NumberFormat intFormatter = NumberFormat.getInstance();

	/**
	 * The percent formatter multiplies by 100, so inputs are fractions; with the constructor's one
	 * fraction digit, 0.875 prints as 87.5%.
	 */
	private NumberFormat percentageFormatter = NumberFormat.getPercentInstance();

	/**
	 * -1 means no highlighting: -1 / 100.0 = -0.01, which is below any percentage of 0 or more.
	 */
	private int minimumCoverageThreshold = -1;

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	public HTMLCoverageFileWriter(CompilationUnitCodeCoverage compilationCoverage, File file)
	{
		this.compilationCoverage = compilationCoverage;
		this.file = file;
		this.percentageFormatter.setMinimumFractionDigits(1);
	}

	//////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////

	public void setMinimumCoverageThreshold(int minimumCoverageThreshold)
	{
		// The threshold is in whole percent; for example, 80 highlights fractions below 0.8. Set
		// it before writeSourceFile for it to affect the output.
		this.minimumCoverageThreshold = minimumCoverageThreshold;
	}

	public void writeSourceFile() throws IOException
	{
		// startFile is outside the try, so if the FileWriter cannot be opened, endFile is not
		// reached.
		startFile();
		try
		{
			writeHeader();
			writerContents();
			writerFooter();
		}
		finally
		{
			// finish runs even when a write step throws.
			endFile();
		}
	}

	private void startFile() throws IOException
	{
		htmlWriter = new HTMLWriter(new FileWriter(file));
	}

	private void writeHeader()
	{
		htmlWriter.setTitle(compilationCoverage.getName());

		htmlWriter.setMetaInformation("GENERATOR", Products.CODE_COVERAGE.getMostEncompassingFullyEnabledPurchasableProduct().getName());

		// The row classes first, middle and last decide which borders are drawn, so only the first
		// row has a top edge and only the last row has a bottom edge. The cell classes match the
		// names returned by getCoverageClass.
		htmlWriter.setAuxillaryCSSData(
			"table.code {" +
			"border-spacing: 0; border-collapse: collapse; border-width: 1px 0 1px 1px; }\n" +
			"table.code td {padding-left: 0.25em; padding-right: 0.25em; font-family: courier,monospace; font-size: 10pt; border-style: solid; border-color: black;}\n" +
			"tr.first td.lineNumber {border-width: 1px 1px 0 1px; text-align: right;}\n" +
			"tr.first td.sourceLine {border-width: 1px 1px 0 1px; background-color: #F0F0FF;}\n" +
			"tr.first td.covered {border-width: 1px 1px 0 1px; background-color: #9fdb9f;}\n" +
			"tr.first td.partiallycovered {border-width: 1px 1px 0 1px; background-color: #fffe9b;}\n" +
			"tr.first td.uncovered {border-width: 1px 1px 0 1px; background-color: #fb8a7b;}\n" +
			"tr.middle td.lineNumber {border-width: 0 1px 0 1px; text-align: right;}\n" +
			"tr.middle td.sourceLine {border-width: 0 1px 0 1px; background-color: #F0F0FF;}\n" +
			"tr.middle td.covered {border-width: 0 1px 0 1px; background-color: #9fdb9f;}\n" +
			"tr.middle td.partiallycovered {border-width: 0 1px 0 1px; background-color: #fffe9b;}\n" +
			"tr.middle td.uncovered {border-width: 0 1px 0 1px; background-color: #fb8a7b;}\n" +
			"tr.last td.lineNumber {border-width: 0 1px 1px 1px; text-align: right;}\n" +
			"tr.last td.sourceLine {border-width: 0 1px 1px 1px; background-color: #F0F0FF;}\n" +
			"tr.last td.covered {border-width: 0 1px 1px 1px; background-color: #9fdb9f;}\n" +
			"tr.last td.partiallycovered {border-width: 0 1px 1px 1px; background-color: #fffe9b;}\n" +
			"tr.last td.uncovered {border-width: 0 1px 1px 1px; background-color: #fb8a7b;}\n" +
			".threshold { color: #FF0000; }\n");

		htmlWriter.startBodySection();

		IResource resource = this.compilationCoverage.getJavaElement().getResource();
		htmlWriter.writeMajorSectionHeader("<a name=\"top\">" + resource.getFullPath() + "</a>");
		htmlWriter.startMajorSubSection();

		// An outer layout table places the summary and the legend side by side.
		htmlWriter.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td width=\"50%\" valign=\"top\">");

		// The label joins the percentage inside the red span when the value is below the
		// threshold.
		String coverageSummary = printPercentage(compilationCoverage.getLineCoverage(), " coverage");
		htmlWriter.writeSectionHeader("Code Coverage Summary", coverageSummary);
		htmlWriter.startSubSection();
		htmlWriter.startStatsTable();
		htmlWriter.println("<tr><td>Executable Lines</td><td align=\"right\">");
		htmlWriter.println(printInt(compilationCoverage.getTotalLineCount()) + "</td></tr>");
		htmlWriter.println("<tr><td>Line Coverage</td><td align=\"right\">");
		htmlWriter.println(printPercentage(compilationCoverage.getLineCoverage()) + "</td></tr>");
		htmlWriter.println("<tr><td>Block Coverage</td><td align=\"right\">");
		htmlWriter.println(printPercentage(compilationCoverage.getBlockCoverage()) + "</td></tr>");
		htmlWriter.println("<tr><td>Instruction Coverage</td><td align=\"right\">");
		htmlWriter.println(printPercentage(compilationCoverage.getInstructionCoverage()) + "</td></tr>");
		htmlWriter.endStatsTable();
		htmlWriter.endSubSection();

		htmlWriter.println("</td><td width=\"15\">&nbsp;&nbsp;</td><td width=\"50%\" valign=\"top\">");


		htmlWriter.writeSectionHeader("Legend");
		htmlWriter.startSubSection();
		htmlWriter.startStatsTable();
		htmlWriter.println("<tr><td bgcolor=\"#9fdb9f\">Line is fully covered</td></tr>");
		htmlWriter.println("<tr><td bgcolor=\"#fffe9b\">Line is partially covered</td></tr>");
		htmlWriter.println("<tr><td bgcolor=\"#fb8a7b\">Line is not covered</td></tr>");
		htmlWriter.endStatsTable();
		htmlWriter.endSubSection();

		htmlWriter.println("</td></tr></table>");
		htmlWriter.endMajorSubSection();
	}

	private void writerContents() throws IOException
	{
		IResource resource = this.compilationCoverage.getJavaElement().getResource();
		// The Java element's resource is read as a file to get the full source text.
		String source = ResourceUtilities.getContents((IFile)resource);
		String[] lines = parseIntoLines(source);

		htmlWriter.writeMajorSectionHeader("Source");
		htmlWriter.startSubSection();

		htmlWriter.println("<table width=\"100%\" class=\"code\">");

		for (int i=0;i<lines.length;i++)
		{
			String rowClass;

			// With exactly one line the first test wins, so that row gets the class first.
			if (i == 0)
			{
				rowClass = "first";
			}
			else if (i == lines.length - 1)
			{
				rowClass = "last";
			}
			else
			{
				rowClass = "middle";
			}

			// Line numbers are 1-based, to match getLineCoverage(lineNumber) and the "lineN"
			// anchors.
			writeLineOfSource(i + 1, lines[i], rowClass);
		}

		htmlWriter.println("</table>");

		htmlWriter.endSubSection();
	}

	private void writeLineOfSource(int lineNumber, String sourceLine, String rowClass)
	{
		// A null result means the line has no coverage data, and it is shown in plain sourceLine
		// style.
		LineCodeCoverage lineCoverageInfo = this.compilationCoverage.getLineCoverage(lineNumber);

		htmlWriter.println("<tr class=\"" + rowClass + "\">");

		htmlWriter.print("<td class=\"lineNumber\"><a name=\"line" + lineNumber + "\">");
		htmlWriter.println(printInt(lineNumber) + "</a></td>");


		String lineClass = getCoverageClass(lineCoverageInfo);
		htmlWriter.print("<td class=\"" + lineClass + "\" width=\"100%\">");

		int rangeCount = sourceLine.length();
		for (int i = 0; i < rangeCount; i++)
		{
			char currentChar = sourceLine.charAt(i);

			// A tab becomes four non-breaking spaces, with no alignment to tab stops. Other
			// whitespace becomes one non-breaking space each, so indentation survives HTML
			// whitespace collapsing.
			if (currentChar == '\t')
			{
				htmlWriter.print("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			else if (Character.isWhitespace(currentChar))
			{
				htmlWriter.print("&nbsp;");
			}
			else
			{
				// Every other character is escaped through XMLUtilities.encodeData before it is
				// written.
				htmlWriter.print(XMLUtilities.encodeData(currentChar));
			}
		}

		htmlWriter.println("</td>");

		htmlWriter.println("</tr>");
	}

	private void writerFooter()
	{
		htmlWriter.writePageFooter(null, Products.CODE_COVERAGE);
	}

	private void endFile()
	{
		htmlWriter.finish();
	}

	private String[] parseIntoLines(String source)
	{
		// The initial capacity assumes about 80 characters per line; for example, 8000 characters
		// give 100, and a source of 10 characters or fewer also gives 100.
		List lines = new ArrayList(source.length() > 10 ? source.length() / 80 : 100);
		int lineEnd = 0;
		int lineStart = 0;
		final int length = source.length();
		// Because the loop runs while lineStart <= length, a source ending in a newline gets a
		// final empty line. "a\n" gives ["a", ""] and an empty source gives [""].
		for(;lineStart <= length;lineStart = findStartOfLine(source, length, lineEnd + 1))
		{
			lineEnd = findEndOfLine(source, length, lineStart);
			// lineEnd is lineStart - 1 when the terminator sits at lineStart, as in the middle of
			// "a\n\nb", which marks a blank line.
			if(lineStart <= lineEnd)
			{
				lines.add(source.substring(lineStart, lineEnd + 1));
			}
			else
			{
				// keep line numbering correct
				lines.add("");
			}
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	private int findStartOfLine(String source, int length, int lineEnd)
	{
		// The argument is the index of the terminator itself. A \r\n pair skips two characters,
		// and any other terminator skips one; for example, in "a\r\nb" the terminator at index 1
		// gives start 3.
		if(lineEnd + 1 < length && (source.charAt(lineEnd) == '\r') && (source.charAt(lineEnd + 1) == '\n'))
		{
			return lineEnd + 2;
		}
		else
		{
			return lineEnd + 1;
		}
	}

	private int findEndOfLine(String source, int length,int lineStart)
	{
		for(int index = lineStart;index < length;index++)
		{
			char currentChar = source.charAt(index);
			if(currentChar == '\r' || currentChar == '\n')
			{
				// This returns the index just before the terminator; if the terminator is at
				// lineStart, the result is lineStart - 1.
				return index - 1;
			}
		}
		// With no terminator the line runs to the end. When lineStart == length this gives length
		// - 1, which is below lineStart, so the caller records an empty line.
		return length - 1;
	}

	/**
	 * The checks run in the order full, partial, not covered; a line that matches none of them
	 * falls back to plain styling.
	 */
	private String getCoverageClass(LineCodeCoverage lineCoverageInfo)
	{
		if(lineCoverageInfo == null)
			return "sourceLine";
		if(lineCoverageInfo.isFullyCovered())
			return "covered";
		if(lineCoverageInfo.isPartiallyCovered())
			return "partiallycovered";
		if(lineCoverageInfo.isNotCovered())
			return "uncovered";
		return "sourceLine";
	}

	/**
	 * Method printInt.
	 */
	private String printInt(int totalLineCount)
	{
		return intFormatter.format(totalLineCount);
	}

	/**
	 * Method printPercentage.
	 */
	private String printPercentage(double percentage)
	{
		return printPercentage(percentage, null);
	}

	private String printPercentage(double percentage, String label)
	{
		if (label == null)
		{
			label = "";
		}
		// NaN prints as "n/a" followed by the label and is never highlighted.
		if (Double.isNaN(percentage))
		{
			return "n/a" + label;
		}

		// For example, with a threshold of 80 and a percentage of 0.75, 0.8 > 0.75, so the result
		// is a red span holding "75.0%".
		if (minimumCoverageThreshold / 100.0 > percentage)
		{
			return "<span class=\"threshold\">" + percentageFormatter.format(percentage) + label + "</span>";
		}
		else
		{
			return percentageFormatter.format(percentage) + label;
		}
	}

}
