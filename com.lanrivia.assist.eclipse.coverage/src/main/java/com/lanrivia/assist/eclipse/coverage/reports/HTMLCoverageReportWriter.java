/*
 * Writes an HTML code coverage report for a CodeCoverageReport. It produces a main page with
 * overall line, block and instruction percentages, a table of compilation units for each package,
 * and one linked HTML page per unit, stored in a sibling "_files" directory. writeReport runs
 * startFile, header, contents, footer and endFile in that order; the HTMLWriter created in
 * startFile is shared by every later step, so none of them may run first. While the contents are
 * written, each unit is registered in fileRefMap under a unique key, and that key supplies both
 * its link and its page file.
 */
package com.lanrivia.assist.eclipse.coverage.reports;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;
import com.lanrivia.assist.eclipse.coverage.model.CompilationUnitCodeCoverage;
import com.lanrivia.assist.eclipse.coverage.model.PackageCodeCoverage;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTMLCoverageReportWriter
{
	private CodeCoverageReport       report;
	private File           outFile;
	private File           sourceDirectory;
    private HTMLWriter     htmlWriter;

	private NumberFormat   intFormatter = NumberFormat.getInstance();
	/**
	 * Whole-percent formatter for the per-unit table cells; in a US locale 0.8734 prints as "87%".
	 */
	private NumberFormat   percentageFormatter = NumberFormat.getPercentInstance();
	/**
	 * Given one minimum fraction digit in the constructor, so in a US locale 0.8734 prints as
	 * "87.3%"; it is used for the summary and package headers.
	 */
	private NumberFormat   percentageFormatterPrecise = NumberFormat.getPercentInstance();

    
    /**
     * Maps each unique key to its CompilationUnitCodeCoverage; it is filled in writerContents and
     * searched by identity in getReferenceFor and getFileFor.
     */
    private Map fileRefMap = new HashMap();
    
    /**
     * -1 turns highlighting off: -1 / 100.0 is -0.01, so no ratio of 0 or more falls below it.
     */
    private int minimumCoverageThreshold = -1;
    

	public HTMLCoverageReportWriter(CodeCoverageReport report, File outFile)
	{
		this.report  = report;
		this.outFile = outFile;

		this.percentageFormatterPrecise.setMinimumFractionDigits(1);
		
        // The unit pages go in a directory beside outFile, named from the base name of outFile
        // plus "_files".
        this.sourceDirectory = new File(outFile.getParentFile(), FileUtilities.getBaseName(outFile) + "_files");
	}


    /**
     * @param minimumCoverageThreshold The minimumCoverageThreshold to set.
     */
    public void setMinimumCoverageThreshold(int minimumCoverageThreshold)
    {
        // Takes a whole percentage, such as 80, which is compared against ratios as 0.80. It is
        // also handed to each unit page writer, so it must be set before writeReport.
        this.minimumCoverageThreshold = minimumCoverageThreshold;
    }

    public void writeReport()
    throws IOException
    {
        startFile();
        writeHeader();
        writerContents();
        writerFooter();
        endFile();        
    }

    private void startFile()
    throws IOException
    {
        // Opening the FileWriter here creates or overwrites outFile before any content is
        // produced.
        htmlWriter = new HTMLWriter(new FileWriter(outFile));
        if (!sourceDirectory.exists())
        {
            // The directory has to exist before writeSourceFile writes unit pages into it.
            sourceDirectory.mkdir();
        }
    }

    private void writeHeader()
    {
        htmlWriter.setTitle("CodePro Code Coverage for " + report.getName());
        htmlWriter.setMetaInformation("GENERATOR", Products.CODE_COVERAGE.getMostEncompassingFullyEnabledPurchasableProduct().getName());

        htmlWriter.setAuxillaryCSSData(".threshold { color: #FF0000; }\n");

        htmlWriter.startBodySection();

        PackageCodeCoverage[] packageCoverages = report.getPackageCoverages();
        
        // These totals are summed over all packages, so the summary covers the whole report and
        // not any single package.
        int fileCount = 0;
        int totalClassCount = 0;
        int coveredLineCount = 0;
        int totalLineCount = 0;
        int coveredBlockCount = 0;
        int totalBlockCount = 0;
        int coveredInstructionCount = 0;
        int totalInstructionCount = 0;
        for (int i = 0; i < packageCoverages.length; i++)
        {
            CompilationUnitCodeCoverage[] compilationCoverages =
                (CompilationUnitCodeCoverage[]) packageCoverages[i].getChildren();
            
            fileCount += compilationCoverages.length;
            totalClassCount += packageCoverages[i].getTotalClassCount();

            coveredLineCount += packageCoverages[i].getCoveredLineCount();
            totalLineCount += packageCoverages[i].getTotalLineCount();

            coveredBlockCount += packageCoverages[i].getCoveredBlockCount();
            totalBlockCount += packageCoverages[i].getTotalBlockCount();

            coveredInstructionCount += packageCoverages[i].getCoveredInstructionCount();
            totalInstructionCount += packageCoverages[i].getTotalInstructionCount();
        }
        
        htmlWriter.writePageHeader("<a name=\"top\">" + htmlWriter.getTitle() + "</a>");

        htmlWriter.startMajorSubSection();
        htmlWriter.print("<p>This document contains the code coverage results for " + report.getName() + ".</p>");
        // Two-column layout: the coverage summary sits in the left cell, and the statistics sit in
        // the right cell after a 15-pixel spacer.
        htmlWriter.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td width=\"50%\" valign=\"top\">");
        
        // Coverage is computed from raw counts. With 450 of 600 lines covered the ratio is 0.75,
        // shown as "75.0% coverage". When there are no lines, 0/0 gives NaN, which prints as "n/a
        // coverage".
        String coverageSummary = printPercentagePrecise((double)coveredLineCount / totalLineCount, " coverage");
        htmlWriter.writeSectionHeader("Code Coverage Summary", coverageSummary);
        htmlWriter.startSubSection();

        htmlWriter.startStatsTable();
        htmlWriter.println("<tr><td>Line Coverage</td><td align=\"right\">");
        htmlWriter.println(printPercentagePrecise((double)coveredLineCount / totalLineCount) + "</td></tr>");
        htmlWriter.println("<tr><td>Block Coverage</td><td align=\"right\">");
        htmlWriter.println(printPercentagePrecise((double)coveredBlockCount / totalBlockCount) + "</td></tr>");
        htmlWriter.println("<tr><td>Instruction Coverage</td><td align=\"right\">");
        htmlWriter.println(printPercentagePrecise((double)coveredInstructionCount / totalInstructionCount) + "</td></tr>");
        htmlWriter.endStatsTable();
        
        htmlWriter.endSubSection();
        
        htmlWriter.println("</td><td width=\"15\">&nbsp;&nbsp;</td><td width=\"50%\" valign=\"top\">");

        String statsSummary = printInt(totalClassCount) + " classes, " +
                              printInt(totalLineCount) + " executable lines";
        htmlWriter.writeSectionHeader("Code Statistics", statsSummary);
        htmlWriter.startSubSection();
        
        htmlWriter.startStatsTable();
        htmlWriter.println("<tr><td>Total Packages</td><td align=\"right\">");
        htmlWriter.println(printInt(packageCoverages.length) + "</td></tr>");
        htmlWriter.println("<tr><td>Total Files</td><td align=\"right\">");
        htmlWriter.println(printInt(fileCount) + "</td></tr>");
        htmlWriter.println("<tr><td>Total Classes</td><td align=\"right\">");
        htmlWriter.println(printInt(totalClassCount) + "</td></tr>");
        htmlWriter.println("<tr><td>Total Executable Lines</td><td align=\"right\">");
        htmlWriter.println(printInt(totalLineCount) + "</td></tr>");
        htmlWriter.endStatsTable();
         
        htmlWriter.endSubSection();
        htmlWriter.println("</td></tr></table>");
        
        htmlWriter.endMajorSubSection();
    }

    private void writerContents()
    throws IOException
    {
        PackageCodeCoverage[] packageCoverages = report.getPackageCoverages();
        // Arrays.sort uses the natural ordering of the coverage objects, so the packages and units
        // must be Comparable, or a ClassCastException is thrown.
        Arrays.sort(packageCoverages);

        htmlWriter.writeMajorSectionHeader("Classes");
        
        htmlWriter.startMajorSubSection();

        for (int i = 0; i < packageCoverages.length; i++)
        {
            PackageCodeCoverage packageCoverage = packageCoverages[i];
            String lineCoverage = "";
            // A negative line coverage leaves the package header with no percentage text.
            if (packageCoverage.getLineCoverage() >= 0)
            {
                lineCoverage = printPercentagePrecise(packageCoverage.getLineCoverage(), " coverage");
            }

            htmlWriter.writeSectionHeader(packageCoverage.getName(), lineCoverage);

            htmlWriter.startSubSection();

            htmlWriter.startStatsTable();
            
            CompilationUnitCodeCoverage[] compilationCoverages =
                    (CompilationUnitCodeCoverage[]) packageCoverage.getChildren();

            Arrays.sort(compilationCoverages);
            
            htmlWriter.print("<tr><th>Name</th>");
            htmlWriter.print("<th>Executable&nbsp;Lines</th><th>Line&nbsp;Coverage</th>");
            htmlWriter.println("<th>Block&nbsp;Coverage</th><th>Instruction&nbsp;Coverage</th></tr>");
            for (int j = 0; j < compilationCoverages.length; j++)
            {
                CompilationUnitCodeCoverage compilationCoverage = compilationCoverages[j];

                // Registration must come before getReferenceFor and getFileFor, because both
                // return null for a unit that is not in fileRefMap.
                createUniqueReferenceFor(compilationCoverage);

                htmlWriter.print("<tr>");
                htmlWriter.print("<td><a href=\"" + getReferenceFor(compilationCoverage) + "\">" +
                                  compilationCoverage.getName() + "</a></td>");
                htmlWriter.print("<td align=\"right\">" + printInt(compilationCoverage.getTotalLineCount()) + "</td>");
                htmlWriter.print("<td align=\"right\">" + printPercentage(compilationCoverage.getLineCoverage()) + "</td>");
                htmlWriter.print("<td align=\"right\">" + printPercentage(compilationCoverage.getBlockCoverage()) + "</td>");
                htmlWriter.print("<td align=\"right\">" + printPercentage(compilationCoverage.getInstructionCoverage()) + "</td>");
                htmlWriter.println("</tr>");
                
                // Each unit page is written as soon as its row is, using the same key that the
                // row's link uses.
                writeSourceFile(compilationCoverage, getFileFor(compilationCoverage));
            }
            htmlWriter.endStatsTable();

            htmlWriter.endSubSection();
        }
        
        htmlWriter.endMajorSubSection();
    }
    
    private void writerFooter()
    {
        Calendar reportDate = new GregorianCalendar();
        // The report time is read as milliseconds since the epoch and turned into the date shown
        // in the footer.
        reportDate.setTimeInMillis(report.getReportTime());
        htmlWriter.writePageFooter(reportDate, Products.CODE_COVERAGE);
    }

    private void endFile()
    {
        htmlWriter.finish();
    }
    
    private void writeSourceFile(CompilationUnitCodeCoverage compilationCoverage, File file)
    throws IOException
    {
        try
        {
            // Each unit page gets its own writer, which carries the same threshold so that its
            // highlighting matches the main page.
            HTMLCoverageFileWriter writer = new HTMLCoverageFileWriter(compilationCoverage, file);
            writer.setMinimumCoverageThreshold(minimumCoverageThreshold);
            
            writer.writeSourceFile();
        }
        catch (IOException ioe)
        {
            // The exception is logged rather than rethrown, so one failed unit page does not stop
            // the other units or the main page.
            Logger.log(ioe);
        }
    }

    private void createUniqueReferenceFor(CompilationUnitCodeCoverage compilationCoverage)
    {
        // If three units share the base name Foo, they get the keys Foo, Foo_1 and Foo_2, in the
        // order they are registered.
        String baseName = FileUtilities.getBaseName(new File(compilationCoverage.getName()));
        if (fileRefMap.containsKey(baseName))
        {
            int count = 1;
            // Probes upward from 1 until it finds a suffix that no earlier unit has taken.
            while (fileRefMap.containsKey(baseName + "_" + count)) { count++; }
            fileRefMap.put(baseName + "_" + count, compilationCoverage);
        }
        else
        {
            fileRefMap.put(baseName, compilationCoverage);
        }
    }
    
    private String getReferenceFor(CompilationUnitCodeCoverage compilationCoverage)
    {
        // This is a reverse lookup that compares values by identity with a linear scan over the
        // map. It gives a path relative to the main page, such as "coverage_files/Foo_1.html".
        Iterator keys = fileRefMap.keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String)keys.next();
            if (fileRefMap.get(key) == compilationCoverage)
            {
                return sourceDirectory.getName() + "/" + key + ".html";
            }
        }
        return null;
    }

    private File getFileFor(CompilationUnitCodeCoverage compilationCoverage)
    {
        // Same identity scan as getReferenceFor, but it returns the page as a File inside
        // sourceDirectory.
        Iterator keys = fileRefMap.keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String)keys.next();
            if (fileRefMap.get(key) == compilationCoverage)
            {
                return new File(sourceDirectory, key + ".html");
            }
        }
        return null;
    }

	private String printInt(int totalLineCount)
	{
		// Formats with locale grouping, so in a US locale 12345 prints as "12,345".
		return intFormatter.format(totalLineCount);
	}
	
	private String printPercentage(double percentage)
	{
		return printPercentage(percentage, null);
	}

	private String printPercentage(double percentage, String label)
	{
	    // A null label becomes empty, so the one-argument overload adds no suffix.
	    if (label == null) label = "";
	    if (Double.isNaN(percentage)) return "n/a" + label;
	    
	    // With a threshold of 80, a ratio of 0.75 falls below 0.80 and is wrapped in the red
	    // "threshold" span, with the label inside the span. A ratio exactly equal to the threshold
	    // is not highlighted.
	    if (minimumCoverageThreshold / 100.0 >percentage)
	    {
			return "<span class=\"threshold\">" + percentageFormatter.format(percentage) + label +"</span>";
	    }
	    return percentageFormatter.format(percentage) + label;
	}
	
	private String printPercentagePrecise(double percentage)
	{
		return printPercentagePrecise(percentage, null);
	}

	private String printPercentagePrecise(double percentage, String label)
	{
        if (label == null) label = "";
        // NaN, as from 0/0 in the summary, prints as "n/a" plus the label and is never
        // highlighted.
        if (Double.isNaN(percentage)) return "n/a" + label;
  
        if (minimumCoverageThreshold / 100.0 >percentage)
        {
            return "<span class=\"threshold\">" + percentageFormatterPrecise.format(percentage) + label +"</span>";
        }
        return percentageFormatterPrecise.format(percentage) + label;
	}
}
