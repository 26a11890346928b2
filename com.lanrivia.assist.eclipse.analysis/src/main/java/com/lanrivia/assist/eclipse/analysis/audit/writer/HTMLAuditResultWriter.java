/*
 * Writes audit results as HTML: a main page of grouped violations, plus one page per resource in a
 * sibling "<fileName>_files" directory that shows the resource's source with the violations
 * highlighted. writeReport stores the base directory and name, copies the severity icons into the
 * auxiliary directory, writes the main page, then groups the violation set by resource and writes
 * each resource page. Links on the main page and the names of the resource page files both come
 * from getResourceName. Its NameManager keeps one unique name per resource, so each link matches
 * the file it points to. A resource page has a header with severity counts, a table of contents,
 * and the source split by getLineInfo and SeverityRangeBuilder into lines and runs of characters
 * that share a severity.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;
import com.lanrivia.eclipse.analysis.utilities.jdk.io.PrintWriterUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Writes audit results to a multi-page HTML report.
 */
public class HTMLAuditResultWriter
{
  /**
   * Set by writeReport before anything else runs; getAuxiliaryDirectory reads it, so it must be
   * assigned before copyImages or any page is written.
   */
  private File baseDirectory;
  private String fileName;
  /**
   * Created lazily on first use and then reused; it holds the icons and every resource page.
   */
  private File auxiliaryDirectory;
  /**
   * Shared by the main page's href creator and the resource page writer, so a resource gets the
   * same file name in both places.
   */
  private NameManager resourceNameManager = new NameManager();
  
  /**
   * Writes a collection of audit results as a multi-page HTML report.  The
   * <code>baseDirectory</code> must be a path to a location that exists or can
   * be created.  If the <code>baseDirectory</code> does not exist, it will be
   * created.  The <code>fileName</code> provided will have ".html" added and
   * it is relative to the <code>baseDirectory</code>.  A directory will also
   * be created to hold the resource files.  The location and name of that directory
   * will be the same as <code>fileName</code>, except that "_files" is appended.
   * <p>
   * The results will first be organized as indicated by <code>reportOrganizer</code>
   * and/or filtered as indicated by <code>resultFilter</code>.
   * 
   * 
   * @param baseDirectory
   * @param fileName
   * @param violationSet
   * @param violations
   * @param reportOrganizer
   * @param resultFilter
   * @throws IOException
   */
  public void writeReport(
      File baseDirectory, 
      String fileName,
      AuditViolationSet violationSet,
      AuditViolation[] violations,
      AuditResultOrganizer reportOrganizer, 
      AuditResultFilter resultFilter)
          throws IOException
  {
    this.baseDirectory = baseDirectory;
    this.fileName = fileName;
    // Must follow the field assignments above, because copyImages calls getAuxiliaryDirectory,
    // which builds "<fileName>_files" from them.
    baseDirectory.mkdirs();
    // Copy images used in multiple HTML files.
    copyImages();
    // Create main file.
    File htmlFileLocation = new File(baseDirectory, fileName + ".html");
    PrintWriter writerMain = PrintWriterUtilities.createPrintWriter(htmlFileLocation);
    try
    {
      // Only the violations passed in reach the main page, while the resource pages below are
      // built from violationSet.getViolations().
      writeMainReport(writerMain, violationSet, violations, reportOrganizer, resultFilter);
    }
    finally
    {
      // Closing in finally ensures the main file is released even if grouping or writing throws.
      writerMain.close();
    }
    // Create a file per resource with a violation.
    Map resourceMap = createViolationMap(violationSet);
    Iterator resourceViolationsPairs = resourceMap.entrySet().iterator();
    while (resourceViolationsPairs.hasNext())
    {
      Map.Entry pair = (Map.Entry) resourceViolationsPairs.next();
      IResource resource = (IResource) pair.getKey();
      // createViolationMap keeps only resources whose location is non-null, so getLocation() here
      // does not return null.
      java.io.File osFile = resource.getLocation().toFile();
      String source = null;
      String errorMessage = null;
      try
      {
        if (osFile.isFile())
        {
          // A read failure is logged and turned into errorMessage, so the page still gets written,
          // with "Source code unavailable" in place of the listing.
          source = FileUtilities.getContents(osFile);
        }
        else
        {
          errorMessage = "No source available for " + resource.getLocation() + ": resource is not a file.";
        }
      }
      catch (Exception ex)
      {
        Logger.log("error getting file contents: " + resource.getName(), ex);
        errorMessage = ex.getMessage();
      }
      // The same name was handed out earlier when the main page built its hrefs, so the file lands
      // exactly where those links point.
      htmlFileLocation = new File(getAuxiliaryDirectory(), getResourceName(resource) + ".html");
      // An IOException while opening this file is not caught here and propagates out of
      // writeReport, which stops the remaining pages.
      HTMLWriter writer = new HTMLWriter(new FileWriter(htmlFileLocation));
      try
      {
        // The value is an ArrayList because createViolationMap creates only ArrayLists.
        ArrayList resourceViolations = (ArrayList) pair.getValue();
        writeResourceReport(
            writer, 
            resource, 
            source, 
            (AuditViolation[]) resourceViolations.toArray(new AuditViolation[resourceViolations.size()]), 
            errorMessage);
      }
      catch (Exception ex)
      {
        Logger.log("error writing resource report: " + resource.getName(), ex);
      }
      finally
      {
        // Runs even when writeResourceReport throws, so the partly written page is still finished.
        writer.finish();
      }
    }
  }
  
  /**
   * Groups violations by IResource in a HashMap, so grouping depends on the resource's equals and
   * hashCode. Within each list the violations stay in the order of the set.
   */
  private Map createViolationMap(AuditViolationSet violationSet)
  {
    Map map = new HashMap();
    AuditViolation[] violations = violationSet.getViolations();
    for (int i = 0; i < violations.length; i++)
    {
      AuditViolation violation = violations[i];
      IResource resource = violation.getResource();
      // Only violations whose resource has a location get a resource page.
      if ((resource != null) && (resource.getLocation() != null))
      {
        List violationsForResource = (List) map.get(resource);
        if (violationsForResource == null)
        {
          violationsForResource = new ArrayList();
          map.put(resource, violationsForResource);
        }
        violationsForResource.add(violation);
      }
    }
    return map;
  }
  
  private File getAuxiliaryDirectory()
  {
    if (auxiliaryDirectory == null)
    {
      // For fileName "audit" this yields "<baseDirectory>/audit_files".
      auxiliaryDirectory = 
          FileUtilities.getOrCreateDirectory(baseDirectory, this.fileName + "_files");
      auxiliaryDirectory.mkdirs();
    }
    return auxiliaryDirectory;
  }
  
  private String getResourceName(IResource resource)
  {
    String fileName = resource.getName();
    // Remove extension if there is one.
    int extension = fileName.lastIndexOf('.');
    // A dot at index 0 is left alone, so ".project" stays whole while "Foo.java" becomes "Foo";
    // only the last extension is removed, so "a.b.txt" becomes "a.b".
    if (extension > 0)
    {
      fileName = fileName.substring(0, extension);
    }
    // NameManager adds a numeric suffix on clashes, so two different resources named Foo.java map
    // to "Foo" and "Foo2".
    return resourceNameManager.getName(resource, fileName);
  }
  
  /**
   * Matches the "line<N>" anchors that writeLineOfSource and writeSourceWithViolations emit, so
   * links from the main page land on the violation's source line.
   */
  private String getViolationName(AuditViolation violation)
  {
    // Assuming only one violation per line, line number works fine here.
    return "line" + violation.getLineNumber();
  }
  
  /**
   * Returns the span class names defined in the resource page CSS; any value other than high or
   * medium falls to low.
   */
  private String getSeverityClass(int severity)
  {
    String result = "lowSeverity"; // default
    if (severity == AuditRule.HIGH_SEVERITY) result = "highSeverity";
    else if (severity == AuditRule.MEDIUM_SEVERITY) result = "mediumSeverity";
    return result;
  }
  
  /**
   * Returns only a file name: the resource pages live in the auxiliary directory beside the copied
   * icons, so the relative src resolves there.
   */
  private String getSeverityImage(int severity)
  {
    String result = "low_severity.gif"; // default
    if (severity == AuditRule.HIGH_SEVERITY) result = "high_severity.gif";
    else if (severity == AuditRule.MEDIUM_SEVERITY) result = "medium_severity.gif";
    return result;
  }
  
  private String getSeverityDescription(int severity)
  {
    String result = "low"; // default
    if (severity == AuditRule.HIGH_SEVERITY) result = "high";
    else if (severity == AuditRule.MEDIUM_SEVERITY) result = "medium";
    return result;
  }

  // Information for displaying a single line of source, along with information
  // about the violations that begin on the line.
  private static class LineInfo
  {
    /**
     * ranges and severities are parallel arrays; a severity of -1 marks a run with no violation,
     * which is written without a highlight span.
     */
    public int lineNumber;
    /**
     * Holds only the violations whose highlight starts on this line; they become the flag icons
     * and make the line number bold.
     */
    public AuditViolation[] violations;
    public CharacterRange[] ranges;
    public int[] severities;
  
    public LineInfo(int lineNumber, AuditViolation[] violations, CharacterRange[] ranges, int[] severities)
    {
      this.lineNumber = lineNumber;
      this.violations = violations;
      this.ranges = ranges;
      this.severities = severities;
    }
  }
  
  /**
   * Sorts the caller's array in place by SORT_BY_START. This is harmless because the TOC, which
   * used the other sort order, has already been written. Empty source gives zero lines, and a
   * trailing line break adds no empty final line.
   */
  private LineInfo[] getLineInfo(String source, AuditViolation[] violations)
  {
    Arrays.sort(violations, SORT_BY_START);
    int length = source.length();
    int lineBegin = 0;
    int lineEnd;
    ArrayList lines = new ArrayList();
    int lineNumber = 1;
    LineInfo info;
    while (lineBegin < length)
    {
      lineEnd = findEndOfLine(source, length, lineBegin);
      // An empty line gives lineEnd = lineBegin - 1; for example, in "a\n\nb" the second line has
      // lineBegin 2 and lineEnd 1.
      if (lineBegin <= lineEnd)
      {
        // Get the violations that affect this line.  This is needed to
        // compute severity ranges and violation summary icons.
        AuditViolation[] violationsForLine = 
            getViolationsAppearingOnLine(violations, lineBegin, lineEnd);
        // In this branch nothing appears on the line, so the list of violations starting here is
        // empty too, because every starting violation also appears.
        if (violationsForLine.length == 0)
        {
          // No violations.  Simple text line.
          info = new LineInfo(
              lineNumber, 
              getViolationsStartingOnLine(violations, lineBegin, lineEnd),
              new CharacterRange[] {new CharacterRange(lineBegin, lineEnd)},
              new int[] {-1});
        }
        else
        {
          SeverityRangeBuilder rangeBuilder = new SeverityRangeBuilder(
              source, 
              lineBegin, 
              lineEnd, 
              violationsForLine);
          info = new LineInfo(
              lineNumber, 
              getViolationsStartingOnLine(violations, lineBegin, lineEnd),
              rangeBuilder.getRanges(),
              rangeBuilder.getSeverities());
        }
      }
      else
      {
        // Initialize with sentinels for empty line.
        info = new LineInfo(lineNumber, NO_VIOLATIONS, NO_RANGES, NO_SEVERITIES);
      }
      lines.add(info);
      // Compute the next index.
      lineNumber++;
      lineBegin = findStartOfLine(source, length, lineEnd + 1);
    }
    
    return (LineInfo[]) lines.toArray(new LineInfo[lines.size()]);
  }
  
  /**
   * The lineEnd parameter is the index of the line terminator; a CRLF pair is skipped as one
   * break, and a lone CR or LF as one character.
   */
  private int findStartOfLine(String source, int length, int lineEnd)
  {
    if ((lineEnd + 1 < length)
        && (source.charAt(lineEnd) == '\r')
        && (source.charAt(lineEnd + 1) == '\n'))
    {
      return lineEnd + 2;
    }
    else
    {
      return lineEnd + 1;
    }
  }
  
  /**
   * Returns the inclusive index of the last character before the first CR or LF, or length - 1 if
   * there is none; for a line that starts on a terminator this is lineBegin - 1.
   */
  private int findEndOfLine(String source, int length, int lineBegin)
  {
    for (int i = lineBegin; i < length; i++)
    {
      char c = source.charAt(i);
      if ((c == '\r') || (c == '\n'))
      {
        return i - 1;
      }
    }
    return length - 1;
  }

  private AuditViolation[] getViolationsStartingOnLine(AuditViolation[] violations, int lineBegin, int lineEnd)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < violations.length; i++)
    {
      int highlightStart = violations[i].getHighlightStart();
      if ((highlightStart >= lineBegin) && (highlightStart <= lineEnd))
      {
        list.add(violations[i]);
      }
    }
    return (AuditViolation[]) list.toArray(new AuditViolation[list.size()]);
  }
  
  private AuditViolation[] getViolationsAppearingOnLine(AuditViolation[] violations, int lineBegin, int lineEnd)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < violations.length; i++)
    {
      int highlightStart = violations[i].getHighlightStart();
      int highlightEnd = violations[i].getHighlightEnd() - 1;
      if (
          ((highlightStart >= lineBegin) && (highlightStart <= lineEnd)) ||
          ((highlightEnd >= lineBegin) && (highlightEnd <= lineEnd)) ||
          ((highlightStart < lineBegin) && (highlightEnd > lineEnd)))
      {
        list.add(violations[i]);
      }
    }
    return (AuditViolation[]) list.toArray(new AuditViolation[list.size()]);
  }
  
  /**
   * Shared empty arrays used for empty lines, so no rows or spans are produced for them.
   */
  private static final AuditViolation[] NO_VIOLATIONS = new AuditViolation[0];
  private static final CharacterRange[] NO_RANGES = new CharacterRange[0];
  private static final int[] NO_SEVERITIES = new int[0];
  
  /**
   * Splits one line into maximal runs of equal severity, where each index takes the largest
   * severity among the violations covering it. Arrays start at 10 slots and grow by 10; nextSlot
   * counts the used slots.
   */
  private static class SeverityRangeBuilder
  {
    private CharacterRange[] ranges;
    private int[] severities;
    private int nextSlot = 0;

    public SeverityRangeBuilder(String source, int lineBegin, int lineEnd, AuditViolation[] violations)
    {
      ranges = new CharacterRange[10];
      severities = new int[10];
      initializeFrom(source, lineBegin, lineEnd, violations);
    }
    
    /**
     * Trims to nextSlot so callers can use the array length as the run count, which
     * writeLineOfSource relies on.
     */
    public CharacterRange[] getRanges()
    {
      int rangesLength = ranges.length;
      if (nextSlot == rangesLength)
      {
        return ranges;
      }
      else
      {
        CharacterRange[] answer = new CharacterRange[nextSlot];
        System.arraycopy(ranges, 0, answer, 0, nextSlot);
        return answer;
      }
    }
    
    public int[] getSeverities()
    {
      int severitiesLength = severities.length;
      if (nextSlot == severitiesLength)
      {
        return severities;
      }
      else
      {
        int[] answer = new int[nextSlot];
        System.arraycopy(severities, 0, answer, 0, nextSlot);
        return answer;
      }
    }
    
    private void initializeFrom(String source, int lineBegin, int lineEnd, AuditViolation[] violations)
    {
      int i = lineBegin;
      int sameSeverityStart = i;
      int sameSeverity = severityAt(violations, i);
      for (i++; i <= lineEnd; i++)
      {
        int severity = severityAt(violations, i);
        if (severity != sameSeverity)
        {
          add(sameSeverityStart, i - 1, sameSeverity);
          sameSeverityStart = i;
          sameSeverity = severity;
        }
      }
      // Flushes the last open run; without this the tail of every line would be dropped.
      add(sameSeverityStart, lineEnd, sameSeverity);
    }
    
    /**
     * Checks every violation for each character, so the cost is characters times violations on the
     * line; -1 means nothing covers the index.
     */
    private int severityAt(AuditViolation[] violations, int index)
    {
      int severity = -1;
      for (int j = 0; j < violations.length; j++)
      {
        int fixStart = violations[j].getHighlightStart();
        int fixEnd = violations[j].getHighlightEnd();
        if ((index >= fixStart) && (index < fixEnd))
        {
          severity = Math.max(severity, violations[j].getSeverity());
        }
      }
      return severity;
    }
    
    private void add(int start, int end, int severity)
    {
      int rangesLength = ranges.length;
      if (nextSlot >= rangesLength)
      {
        CharacterRange[] newRanges = new CharacterRange[rangesLength + 10];
        System.arraycopy(ranges, 0, newRanges, 0, rangesLength);
        ranges = newRanges;
        int[] newSeverities = new int[rangesLength + 10];
        System.arraycopy(severities, 0, newSeverities, 0, rangesLength);
        severities = newSeverities;
      }
      ranges[nextSlot] = new CharacterRange(start, end);
      severities[nextSlot] = severity;
      nextSlot++;
    }
  }
  
  /**
   * Indexes the counts directly by severity value, so severities must lie in 0..2; the header
   * reads index 2 as high, 1 as medium and 0 as low.
   */
  private int[] getSeveritySummary(AuditViolation[] violations)
  {
    int[] result = new int[3];
    for (int i = 0; i < violations.length; i++)
    {
      int severity = violations[i].getSeverity();
      result[severity]++;
    }
    return result;
  }
  
  private void copyImages()
  {
    copyImage("high_severity.gif");
    copyImage("medium_severity.gif");
    copyImage("low_severity.gif");
  }
  
  /**
   * If the plugin cannot resolve the icon URL, the copy is skipped quietly; copy failures are only
   * logged, so a report can still be written without icons.
   */
  private void copyImage(String fileName)
  {
    URL url = PluginUtilities.getUrl(
        CodeProAnalysisPlugin.getDefault(),
        "icons/misc/" + fileName);
    if (url != null)
    {
      try
      {
        FileUtilities.copyFile(
            URLUtilities.toFileURL(url), 
            new File(getAuxiliaryDirectory(), fileName));
      }
      catch (Exception ex)
      {
        Logger.log("Could not copy image file: " + fileName, ex);
      }
    }
  }
  
  private void writeMainReport(
      PrintWriter writer,
      AuditViolationSet violationSet,
      AuditViolation[] results,
      AuditResultOrganizer reportOrganizer, 
      AuditResultFilter resultFilter)
  {
    // The organizer builds the group tree; writeGroups walks its subgroups from depth 1 down to
    // the tree's maximum depth, applying the filter.
    AuditResultGroup rootGroup = reportOrganizer.groupResults(results);
    
    HTMLAuditWriter codeWriter = new HTMLAuditWriter();
    codeWriter.setViolationHRefCreator(new HTMLViolationHRefCreator());
    codeWriter.setWriter(writer);
    codeWriter.writeHeader(violationSet);
    codeWriter.writeTableOfContents(
        StringUtilities.toTitleCase(reportOrganizer.getName()), rootGroup.getSubgroups());
    AuditCodeUtils.writeGroups(
        codeWriter, 
        resultFilter, 
        rootGroup.getSubgroups(), 
        1, 
        rootGroup.getMaxGroupDepth());
    codeWriter.writeFooter(violationSet);
  }
  
  /**
   * A non-static inner class, so it can reach the outer getAuxiliaryDirectory and getResourceName
   * and so share the same name cache.
   */
  private class HTMLViolationHRefCreator implements IViolationHRefCreator
  {
    public String createHRefFor(AuditViolation violation)
    {
      // Builds a relative link such as "audit_files/Foo.html#line42", which resolves from the main
      // page in the base directory.
      StringBuffer buffer = new StringBuffer();
      buffer.append(getAuxiliaryDirectory().getName()); 
      buffer.append("/");
      buffer.append(getResourceName(violation.getResource()));
      buffer.append(".html");
      buffer.append('#');
      buffer.append(encode(getViolationName(violation)));
      return buffer.toString();
    }
    
    // Replaces spaces, parentheses and non-ASCII characters with underscores
    // so the name can be used as an anchor and in an href.
    private String encode(String name)
    {
      int length = name.length();
      StringBuffer buffer = new StringBuffer(length);
      for (int i = 0; i < length; i++)
      {
        char ch = name.charAt(i);
        if (
            (ch == ' ') || 
            (ch == '(') || 
            (ch == ')') || 
            (ch > 127))
        {
          buffer.append('_');
        }
        else
        {
          buffer.append(ch);
        }
      }
      return buffer.toString();
    }
  }
  
  private void writeResourceReport(
      HTMLWriter writer,
      IResource resource,
      String source,
      AuditViolation[] violations,
      String errorMessage)
  {
    String htmlTitle = resource.getName();
    String userTitle = resource.getFullPath().toOSString();
    // This order drives both the TOC and the header counts. getLineInfo later re-sorts the same
    // array by start, but only after the TOC has been written.
    Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);
    // The order of header, TOC, source and footer is the order of the page; the footer also
    // finishes the writer.
    writeResourceReportHeader(writer, htmlTitle, userTitle, violations);
    writeResourceReportTOC(writer, violations);
    writeSourceWithViolations(writer, source, violations, errorMessage);
    writeResourceReportFooter(writer);
  }
  
  private void writeResourceReportHeader(
      HTMLWriter writer, 
      String htmlTitle,
      String userTitle, 
      AuditViolation[] violations)
  {
    writer.setTitle(XMLUtilities.encodeData(htmlTitle));
    writer.setMetaInformation(
        "GENERATOR",
        XMLUtilities.encodeData(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName()));
    // The span classes match getSeverityClass, and the first, middle and last row classes match
    // the ones writeSourceWithViolations assigns to form the table border.
    writer.setAuxillaryCSSData(
          "span.highSeverity {background-color: #FFAAAA; font: bold}\n"
        + "span.mediumSeverity {background-color: #FFFF77; font: bold}\n"
        + "span.lowSeverity {background-color: #AAAAFF; font: bold}\n"
        + "table.code {border-spacing: 0; border-collapse: collapse; border-width: 1px 0 1px 1px; }\n"
        + "table.code td {padding-left: 0.25em; padding-right: 0.25em; font-family: courier,monospace; font-size: 10pt; border-style: solid; border-color: black;}\n"
        + "tr.first td.flags {border-width: 1px 1px 0 1px; text-align: right;}\n"
        + "tr.first td.lineNumber {border-width: 1px 1px 0 1px; text-align: right;}\n"
        + "tr.first td.sourceLine {border-width: 1px 1px 0 1px; background-color: #F0F0FF;}\n"
        + "tr.middle td.flags {border-width: 0 1px 0 1px; text-align: right;}\n"
        + "tr.middle td.lineNumber {border-width: 0 1px 0 1px; text-align: right;}\n"
        + "tr.middle td.sourceLine {border-width: 0 1px 0 1px; background-color: #F0F0FF;}\n"
        + "tr.last td.flags {border-width: 0 1px 1px 1px; text-align: right;}\n"
        + "tr.last td.lineNumber {border-width: 0 1px 1px 1px; text-align: right;}\n"
        + "tr.last td.sourceLine {border-width: 0 1px 1px 1px; background-color: #F0F0FF;}"
        );
    writer.startBodySection();
    // The workspace path is the visible heading, while the bare resource name is used as the HTML
    // title.
    writer.writeMajorSectionHeader(XMLUtilities.encodeData(userTitle));
    int[] severitySummary = getSeveritySummary(violations);
    writer.startSubSection();
    writer.println(
        "<b>Violations: " + 
        severitySummary[2] + " high, " + 
        severitySummary[1] + " medium, " + 
        severitySummary[0] + " low</b>");
    writer.endSubSection();
  }
    
  private void writeResourceReportTOC(
      HTMLWriter writer,
      AuditViolation[] violations)
  {
    writer.writeSectionHeader("Violations");
    writer.writeTOC(
        violations, 
        new HTMLWriter.TOCContentProvider() {
          public boolean hasImages() {return true;}
          public String getImageSrc(Object element)
          {
            // Gives a relative icon file name, resolved against the auxiliary directory where
            // copyImages put the icons.
            return getSeverityImage(((AuditViolation) element).getSeverity());
          }
          public String getImageAlt(Object element)
          {
            return getSeverityDescription(((AuditViolation) element).getSeverity());
          }
          public String getLink(Object element)
          {
            // The link is the violation's anchor name, the same "line<N>" used by the source rows.
            return getViolationName((AuditViolation) element);
          }
          public String getLabel(Object element)
          {
            return ((AuditViolation) element).getDescription();
          }
        });
  }
  
  private void writeSourceWithViolations(
      HTMLWriter writer,
      String source, 
      AuditViolation[] violations,
      String errorMessage)
  {
    if (source == null)
    {
      writer.writeSectionHeader("Source");
      writer.println("<br/>");
      writer.println("<p>");
      // Opens one anchor per violation around the message, so every "#line<N>" link to this page
      // still lands on it, even without source rows.
      for (int i = 0; i < violations.length; i++)
      {
        writer.print("<a name=\"line");
        writer.print(Integer.toString(violations[i].getLineNumber()));
        writer.print("\">");
      }
      writer.print("Source code unavailable.");
      for (int i = 0; i < violations.length; i++)
      {
        writer.print("</a>");
      }
      writer.println();
      writer.println("</p>");
      writer.println("<blockquote>");
      // A null message is passed straight to println; only a non-null message is encoded.
      writer.println(errorMessage == null ? errorMessage : XMLUtilities.encodeData(errorMessage));
      writer.println("</blockquote>");
    }
    else
    {
      LineInfo[] lineInfo = getLineInfo(source, violations);
      writer.writeSectionHeader("Source");
      writer.startSubSection();
      writer.println("<table width=\"100%\" class=\"code\">");
      for (int i = 0; i < lineInfo.length; i++)
      {
        String rowClass;
        // Index 0 is checked first, so a one-line file gets only the "first" class.
        if (i == 0) {
          rowClass = "first"; // Using style class to get border.
        } else if (i == (lineInfo.length - 1)) {
          rowClass = "last"; // Using style class to get border.
        } else {
          rowClass = "middle"; // Using style class to get border.
        }
        writeLineOfSource(writer, source, lineInfo[i], rowClass);
      }
      writer.println("</table>");
      writer.endSubSection();
    }
  }
  
  private void writeLineOfSource(HTMLWriter writer, String source, LineInfo lineInfo, String rowClass)
  {
    // numViolations counts the violations starting on this line, which drive the bold number and
    // the icons; numRanges counts the runs, which drive the highlighted text.
    int numViolations = lineInfo.violations.length;
    int numRanges = lineInfo.ranges.length;
    
    writer.print("<tr class=\"");
    writer.print(rowClass);
    writer.println("\">");
    
    writer.println("<td class=\"lineNumber\">");
    // Every line gets a "line<N>" anchor, so any line number built by getViolationName has a
    // target, even on lines with no violations.
    writer.print("<a name=\"line");
    writer.print(Integer.toString(lineInfo.lineNumber));
    writer.print("\">");
    if (numViolations > 0) writer.print("<b>");
    writer.print(lineInfo.lineNumber);
    if (numViolations > 0) writer.print("</b>");
    writer.println("</a>");
    writer.println("</td>");
    
    if (numViolations > 0)
    {
      // nowrap keeps a line's several icons side by side instead of stacking them.
      writer.print("<td class=\"flags\" nowrap=\"nowrap\">");
    }
    else
    {
      writer.println("<td class=\"flags\">");
    }
    for (int i = 0; i < numViolations; i++)
    {
      if (lineInfo.violations[i] != null)
      {
        writer.print("<img src=\"");
        writer.print(getSeverityImage(lineInfo.violations[i].getSeverity()));
        writer.print("\" alt=\"" + getSeverityDescription(lineInfo.violations[i].getSeverity()));
        writer.print("\" title=\"");
        writer.print(XMLUtilities.encodeData(lineInfo.violations[i].getDescription()));
        writer.print("\"/>");
      }
    } 
    writer.println("</td>");
    
    writer.println("<td class=\"sourceLine\" width=\"100%\">");
    for (int i = 0; i < numRanges; i++)
    {
      // A severity of -1 means no violation covers the run, so its text is written without a span.
      if (lineInfo.severities[i] >= 0)
      {
        writer.print("<span class=\"");
        writer.print(getSeverityClass(lineInfo.severities[i]));
        writer.print("\">");
      }
      int start = lineInfo.ranges[i].getStartIndex();
      int end = lineInfo.ranges[i].getEndIndex();
      // Range ends are inclusive and never include the line terminator, because findEndOfLine
      // stops before CR or LF.
      for (int j = start; j <= end; j++)
      {
        char ch = source.charAt(j);
        // A tab becomes three non-breaking spaces and other whitespace becomes one, so indentation
        // survives HTML whitespace collapsing.
        if (ch == '\t')
        {
          writer.print("&nbsp;&nbsp;&nbsp;");
        }
        else if (Character.isWhitespace(ch))
        {
          writer.print("&nbsp;");
        }
        else
        {
          writer.print(XMLUtilities.encodeData(ch));
        }
      }
      if (lineInfo.severities[i] >= 0)
      {
        writer.print("</span>");
      }
    }
    writer.println();
    writer.println("</td>");
    writer.println("</tr>");
  }

  private void writeResourceReportFooter(
      HTMLWriter writer)
  {
    writer.writePageFooter(null, Products.ECLIPSEPRO_AUDIT);
    writer.finish();
  }
  
  /**
   * Gives each distinct object one stable name. A clashing name gets suffixes starting at 2: a
   * third resource named Foo gets "Foo3" if "Foo" and "Foo2" are taken. containsValue scans every
   * stored name on each try.
   */
  private static class NameManager
  {
    private HashMap nameMap;
    
    public NameManager()
    {
      nameMap = new HashMap();
    }
    
    public String getName(Object object, String initialName)
    {
      String name = (String) nameMap.get(object);
      if (name != null)
      {
        return name;
      }
      int i = 1;
      name = initialName;
      while (nameMap.containsValue(name))
      {
        i++;
        name = initialName + i;
      }
      nameMap.put(object, name);
      return name;
    }
  }
  
  /**
   * Orders by highlight start ascending; for equal starts the higher severity number comes first,
   * so compare(severity 2, severity 0) returns 0 - 2 = -2.
   */
  private Comparator SORT_BY_START = new Comparator()
  {
    public int compare(Object firstObject, Object secondObject)
    {
      final AuditViolation firstViolation = 
        (AuditViolation) firstObject;
      final AuditViolation secondViolation = 
        (AuditViolation) secondObject;
    
      final int start1 = firstViolation.getHighlightStart();
      final int start2 = secondViolation.getHighlightStart();
      if (start1 < start2)
      {
        return -1;
      }
      else if (start1 > start2)
      {
        return 1;
      }
      else
      {
        return secondViolation.getSeverity() - firstViolation.getSeverity();
      }
    }
  };
}
