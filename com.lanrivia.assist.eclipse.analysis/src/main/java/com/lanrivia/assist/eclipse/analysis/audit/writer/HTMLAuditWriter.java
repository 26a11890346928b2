/*
 * Renders one audit result set as a single HTML page, written to the stream given through
 * setWriter. The fields carry state between calls, so the order matters: setWriter, writeHeader,
 * writeTableOfContents (which also writes the resolution breakdown), then for each group
 * writeGroupHeader followed by writeViolation for each of its violations, and finally writeFooter.
 * numColumns is raised by writeHeader and writeBreakdown and gives the colspan of the spacer rows
 * in every group header, so those two calls must come before any group. Markup goes partly through
 * htmlWriter, which setWriter builds over _writer, and partly straight to _writer.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.EnhancedAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.StructuredAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Calendar;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class HTMLAuditWriter extends AbstractAuditWriter implements EnhancedAuditResultWriter, StructuredAuditResultWriter {
    /**
     * Recorded by writeHeader; writeTableOfContents reads its severity totals from here, so
     * writeHeader must run first or that read fails on null.
     */
    private AuditViolationSet violationSet;
    protected HTMLWriter           htmlWriter;
    private IViolationHRefCreator violationHRefCreator;
    /**
     * Starts at three for the Violation, Resource and Line columns. writeHeader adds one each for
     * recommendations, severities and project names, and writeBreakdown adds one for resolutions
     * and one for authors. For example, with recommendations and severities on and nothing
     * resolved it reaches 5.
     */
    private int                   numColumns     = 3;
    /**
     * Set by writeBreakdown when any violation was auto- or user-resolved; it adds the Resolved
     * heading in group headers and the Resolved cell in each row.
     */
    protected boolean             hasResolved;
    private static final NumberFormat NUMBER_FORMATTER = NumberFormat.getInstance();

    /**
     * False until the first group header opens the shared stats table. Later groups get a blank
     * separator row instead, and writeFooter closes the table only when this is set.
     */
    private boolean inGroupTable;
    /**
     * Row counter for striping, reset by every group header; even values give row class "a" and
     * odd values give "b".
     */
    private int     violationIndex;

    public void setWriter(Writer writer) {
      super.setWriter(writer);
      // htmlWriter is created over the _writer that super has just set, so this must be called
      // before any other write method.
      htmlWriter = new HTMLWriter(_writer);
    }

    public void setViolationHRefCreator(IViolationHRefCreator violationHRefCreator) {
      this.violationHRefCreator = violationHRefCreator;
    }

    public void writeReport(File baseDirectory, String fileName, AuditViolationSet violationSet, AuditViolation[] violations, AuditResultOrganizer reportOrganizer,
          AuditResultFilter resultFilter) throws IOException {
      // Hands whole-report output to a new HTMLAuditResultWriter; none of this instance's fields
      // are used or changed.
      HTMLAuditResultWriter htmlResultWriter = new HTMLAuditResultWriter();
      htmlResultWriter.writeReport(baseDirectory, fileName, violationSet, violations, reportOrganizer, resultFilter);
    }

    public void writeHeader(AuditViolationSet violationSet) {
      this.violationSet = violationSet;
      AnalysisItemSet[] auditRuleSets = violationSet.getAnalysisItemSets();
      int count = auditRuleSets.length;

      // Each enabled option adds a cell to every row written later, so numColumns is raised now to
      // keep the spacer colspans in line with the real column count.
      if (includeRecommendations) {
        numColumns++;
      }
      if (includeSeverities) {
        numColumns++;
      }
      if (includeProjectNames) {
        numColumns++;
      }
      htmlWriter.setTitle("CodePro Code Audit for " + violationSet.getBaseName());
      htmlWriter.setMetaInformation("GENERATOR", Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
      htmlWriter.setAuxillaryCSSData("	.highSeverity { background-color: #ff9999; }\n" + "	.mediumSeverity { }\n" + "	.lowSeverity { }\n");
      htmlWriter.startBodySection();
      htmlWriter.writePageHeader("<a name=\"top\">" + htmlWriter.getTitle() + "</a>");

      htmlWriter.startMajorSubSection();
      htmlWriter.print("<p>This document contains the results of auditing ");
      htmlWriter.print(violationSet.getName());
      // With no rule sets the text names the default set, and with one it names that set, marked
      // as default if it is. With more it joins the names: two give "A and B", three give "A, B,
      // and C".
      if (count == 0) {
        htmlWriter.print(", using the default audit rule set");
      } else if (count == 1) {
        if (auditRuleSets[0].isDefault()) {
          htmlWriter.print(", using the default audit rule set ");
        } else {
          htmlWriter.print(", using the audit rule set ");
        }
        htmlWriter.print(auditRuleSets[0].getName());
      } else {
        htmlWriter.print(", using the audit rule sets ");
        // Tracing three names: i=0 prints A, i=1 prints ", " then B, and i=2 prints ", and " then
        // C.
        for (int i = 0; i < count; i++) {
          if (i == count - 1) {
            if (count > 2) {
              htmlWriter.print(", and ");
            } else {
              htmlWriter.print(" and ");
            }
          } else if (i > 0) {
            htmlWriter.print(", ");
          }
          htmlWriter.print(auditRuleSets[i].getName());
        }
      }
      htmlWriter.println(".</p>");
      htmlWriter.endMajorSubSection();
    }

    public void writeTableOfContents(AuditResultGroup[] groups) {
      writeTableOfContents(null, groups);
    }

    public void writeTableOfContents(String organization, AuditResultGroup[] groups) {
      // The breakdown comes first so that hasResolved and numColumns are settled before any group
      // header is written.
      writeBreakdown(groups);

      // A layout table with one row: the group list takes the left cell and the severity counts
      // take the right cell, with a narrow spacer cell between them.
      htmlWriter.startTag("table", "width=\"100%\" border=\"0\"");
      htmlWriter.startTag("tr");

      htmlWriter.startTag("td", "valign=\"top\" width=\"68%\"");
      if (organization != null) {
        htmlWriter.writeMajorSectionHeader("Violations by " + organization);
      } else {
        htmlWriter.writeMajorSectionHeader("Violations");
      }
      htmlWriter.startSubSection();

      // One entry per group, in the given order. AuditTOCContentProvider turns each name into a
      // label and a link that match the anchors writeGroupHeader writes.
      String[] elements = new String[groups.length];
      for (int i = 0; i < elements.length; i++) {
        elements[i] = getViolationContainerName(groups[i].getElement());
      }
      htmlWriter.writeTOC(elements, new AuditTOCContentProvider());
      htmlWriter.endSubSection();
      htmlWriter.endTag(); // TD

      htmlWriter.startTag("td", "width=\"2%\"");
      htmlWriter.print(" ");
      htmlWriter.endTag(); // TD

      htmlWriter.startTag("td", "valign=\"top\" width=\"30%\"");
      htmlWriter.writeMajorSectionHeader("Violation Counts by Severity");
      htmlWriter.startSubSection();
      htmlWriter.startStatsTable();
      htmlWriter.println("<tr><th>Violation Severity</th><th>Violation Count</th></tr>");
      // These totals come from the violationSet recorded by writeHeader, not from the groups
      // passed to this method.
      htmlWriter.println("<tr class=\"a\"><td>High</td><td align=\"right\">" + NUMBER_FORMATTER.format(violationSet.getViolationCount(AuditRule.HIGH_SEVERITY)) + "</td></tr>");
      htmlWriter.println("<tr class=\"b\"><td>Medium</td><td align=\"right\">" + NUMBER_FORMATTER.format(violationSet.getViolationCount(AuditRule.MEDIUM_SEVERITY)) + "</td></tr>");
      htmlWriter.println("<tr class=\"a\"><td>Low</td><td align=\"right\">" + NUMBER_FORMATTER.format(violationSet.getViolationCount(AuditRule.LOW_SEVERITY)) + "</td></tr>");
      htmlWriter.endStatsTable();
      htmlWriter.endSubSection();
      htmlWriter.endTag(); // TD

      htmlWriter.endTag(); // TR
      htmlWriter.endTag(); // TABLE
    }

    /**
     * Supplies the text and link targets for the group list; it never supplies images.
     */
    private class AuditTOCContentProvider implements HTMLWriter.TOCContentProvider {
      public String getLabel(Object element) {
        String string = (String) element;
        // Names wrapped in <...> are escaped for display, so "<default>" shows as
        // "&lt;default&gt;". An empty name fails on charAt(0).
        if (string.charAt(0) == '<' && string.charAt(string.length() - 1) == '>') {
          string = "&lt;" + string.substring(1, string.length() - 1) + "&gt;";
        }
        return string;
      }

      public String getLink(Object element) {
        String string = (String) element;
        // Strips the angle brackets and then runs the same encode as writeGroupHeader, so
        // "<default>" links to "default", the same name as that group's anchor.
        if (string.charAt(0) == '<' && string.charAt(string.length() - 1) == '>') {
          string = string.substring(1, string.length() - 1);
        }
        return encode(string);
      }

				public boolean hasImages() {
					return false;
				}

				public String getImageAlt(Object element) {
					return null;
				}

				public String getImageSrc(Object element) {
					return null;
				}
    }

    public void writeBreakdown(AuditResultGroup[] groups) {
      // Each array holds counts by severity: index 0 is high, 1 is medium and 2 is low.
      int[] found = getViolationCounts(groups);
      int[] auto = getAutoResolvedViolationCounts(groups);
      int[] user = getUserResolvedViolationCounts(groups);

      int totalFound = found[0] + found[1] + found[2];
      int totalAuto = auto[0] + auto[1] + auto[2];
      int totalUser = user[0] + user[1] + user[2];
      hasResolved = totalAuto + totalUser > 0;

      // The table appears only when something was resolved. Otherwise nothing is printed here,
      // though the author column may still be counted below.
      if (hasResolved) {
        numColumns++;
        _writer.println("<div class=\"section\">");
        _writer.println("<h2>Beakdown</h2>");
        _writer.println("<table class=\"bodyTable\">");
        _writer.println("	<tr class=\"a\">");
        _writer.print("	<th></th>");
        _writer.print("<th width=\"80\" align=\"right\">High</th>");
        _writer.print("<th width=\"80\" align=\"right\">Medium</th>");
        _writer.print("<th width=\"80\" align=\"right\">Low</th>");
        _writer.println("<th width=\"80\" align=\"right\">Total</th>");
        _writer.println("	</tr>");
  
        _writer.println("	<tr class=\"b\">");
        _writer.print("	<td>Found</td><td align=\"right\">");
        _writer.print(found[0]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(found[1]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(found[2]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(totalFound);
        _writer.println("</td>");
        _writer.println("	</tr>");
  
        _writer.println("	<tr class=\"b\">");
        _writer.print("	<td>Auto Resolved</td><td align=\"right\">");
        _writer.print(auto[0]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(auto[1]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(auto[2]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(totalAuto);
        _writer.println("</td>");
        _writer.println("	</tr>");
  
        _writer.println("	<tr class=\"b\">");
        _writer.print("	<td>User Resolved</td><td align=\"right\">");
        _writer.print(user[0]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(user[1]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(user[2]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(totalUser);
        _writer.println("</td>");
        _writer.println("	</tr>");
  
        _writer.println("	<tr class=\"b\">");
        _writer.print("	<td>Remaining</td><td align=\"right\">");
        // Remaining is found minus auto-resolved minus user-resolved; for example, 10 found, 3
        // auto and 2 user leave 5.
        _writer.print(found[0] - auto[0] - user[0]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(found[1] - auto[1] - user[1]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(found[2] - auto[2] - user[2]);
        _writer.print("</td><td align=\"right\">");
        _writer.print(totalFound - totalAuto - totalUser);
        _writer.println("</td>");
        _writer.println("	</tr>");
  
        _writer.println("</table>");
        _writer.println("</div>");
      }
      
      // Any non-zero authorStyle adds the Author column that writeGroupHeader and writeViolation
      // emit.
      if (authorStyle != 0) {
        numColumns++;
      }
    }

    public void writeGroupHeader(AuditResultGroup group, int violationCount, int depth, int maxDepth) {
      Object violationContainer = group.getElement();
      // Restarts the stripes so each group's first violation row gets class "a".
      violationIndex = 0;
      // The container text is encoded before it is wrapped in the anchor, so markup characters in
      // it show as literal text.
      String violationText = getViolationContainerText(violationContainer, violationCount);

      // HTMLify any literals that are in the violationText
      violationText = XMLUtilities.encodeData(violationText);

      String groupName = getViolationContainerName(violationContainer);
      int length = groupName.length();
      // Bracketed names such as "<default>" lose their brackets before encoding; an empty name
      // fails on charAt(0).
      if (groupName.charAt(0) == '<' && groupName.charAt(length - 1) == '>') {
        groupName = groupName.substring(1, length - 1);
      }
      // The anchor name goes through the same encode as the links in the group list, so those
      // links land here.
      String headerText = "<a name=\"" + encode(groupName) + "\">" + violationText + "</a>";
      if (!inGroupTable) {
        inGroupTable = true;
        htmlWriter.startSubSection();
        htmlWriter.startStatsTable();
      } else {
        // Groups after the first share the open table and are set apart by a blank full-width row.
        htmlWriter.println("<tr><td class=\"emptyborder\" colspan=\"" + numColumns +"\"> </td></tr>");
      }
      htmlWriter.print("<tr><td class=\"emptyborder\" colspan=\""+numColumns+"\">");
      htmlWriter.writeSectionHeader(headerText);
      htmlWriter.println("</td></tr>");
      htmlWriter.println("<tr><td class=\"emptyborder\" colspan=\""+numColumns+"\"></td></tr>");
      _writer.println("	<tr class=\"a\">");
      htmlWriter.println("<th>Violation</th>");
      // Column headings appear only at the deepest grouping level; shallower group headers get
      // only the Violation heading. The order of the headings here must match the order of the
      // cells written by writeViolation.
      if (depth >= maxDepth) {
        if (includeRecommendations) {
          _writer.println("<th>Recommendation</th>");
        }
        if (includeSeverities) {
          _writer.println("<th>Severity</th>");
        }
        if (hasResolved) {
          _writer.println("<th>Resolved</th>");
        }
        if (authorStyle != 0) {
          _writer.println("<th>Author</th>");
        }
        if (includeProjectNames) {
          _writer.println("<th>Project</th>");
        }
        _writer.println("<th>Resource</th>");
        _writer.println("<th>Line</th>");
      }
      _writer.println("	</tr>");
    }

    public void writeViolation(AuditViolation violation, int depth) {
      String colorSeverity = "";
        // Severity is matched by threshold, so a value above HIGH_SEVERITY is still marked high
        // and a value below LOW_SEVERITY gets no class. Only highSeverity has a colour in the CSS
        // that writeHeader sets.
        if (violation.getSeverity() >= AuditRule.HIGH_SEVERITY) {
          colorSeverity = "highSeverity";
        } else if (violation.getSeverity() >= AuditRule.MEDIUM_SEVERITY) {
          colorSeverity = "mediumSeverity";
        } else if (violation.getSeverity() >= AuditRule.LOW_SEVERITY) {
          colorSeverity = "lowSeverity";
        }
        
        String evenRow = (violationIndex % 2) == 0 ? "a" : "b";
        ++violationIndex;

        // Description
        _writer.print("	<tr class=\"" + colorSeverity + " " + evenRow + "\">");
        _writer.print("<td>");
        // The description is linked only when the violation has a resource and a link creator was
        // set.
        if (violation.getResource() != null && violationHRefCreator != null) {
          _writer.print("<a href=\"" + violationHRefCreator.createHRefFor(violation) + "\">");
        }
        // HTMLify any literals that are in the violation description
        _writer.print(XMLUtilities.encodeHtmlData(violation.getDescription()));
        if (violation.getResource() != null && violationHRefCreator != null) {
          _writer.print("</a>");
        }
        _writer.println("</td>");
        // Recommendation
        if (includeRecommendations) {
          AuditViolationResolution[] resolutions = violation.getResolutions();
          _writer.println("<td>");
          // Only the first resolution's description is shown; a violation without resolutions gets
          // a non-breaking space so the cell keeps its size.
          if (resolutions.length > 0) {
            // HTMLify any literals that are in the violation recommendation
            _writer.print(XMLUtilities.encodeHtmlData(resolutions[0].getDescription(violation)));
          } else {
            _writer.println("&nbsp;");
          }
          _writer.println("		</td>");
        }
        if (includeSeverities) {
          // SEVERITY_LABELS is indexed directly by the severity value.
          _writer.println("<td>" + AuditRule.SEVERITY_LABELS[violation.getSeverity()] + "</td>");
        }
        if (hasResolved) {
          _writer.println("<td>");
          // When both flags are set, Auto takes precedence; an unresolved violation gets an empty
          // cell.
          if (violation.hasBeenAutoResolved()) {
            _writer.println("Auto");
          } else if (violation.hasBeenUserResolved()) {
            _writer.println("User");
          }
          _writer.println("</td>");
        }
        if (authorStyle != 0) {
          // Style 1 shows the first author; any other non-zero style joins all the authors with
          // commas, each encoded for HTML.
          String[] authors = violation.getAnalysisTarget().getAuthors();
          _writer.println("<td>");
          if (authors.length > 0) {
            // style 1 shows only the first author
            if (authorStyle == 1) {
              _writer.print(XMLUtilities.encodeHtmlData(authors[0]));
            } else {
              for (int i = 0; i < authors.length; i++) {
                if (i > 0) {
                  _writer.print(", ");
                }
                _writer.print(XMLUtilities.encodeHtmlData(authors[i]));
              }
            }
          } else {
            _writer.println("&nbsp;");
          }
          _writer.println("</td>");
        }
        IResource resource = violation.getResource();
        if (includeProjectNames) {
          _writer.println("<td>");
          if (resource != null) {
            _writer.print(resource.getProject().getName());
          }
          _writer.println("</td>");
        }
        _writer.println("<td>");
        if (resource != null) {
          _writer.print(getResourceName(resource));
        }
        _writer.println("</td>");
        _writer.println("<td>");
        try {
          // The line number is formatted with NUMBER_FORMATTER, so large values get locale
          // grouping; a CoreException while reading the marker prints "??" in the cell.
          IMarker marker = violation.getMarker();

          // A violation without a marker or line number gets a blank line cell.
          if (marker == null || marker.getAttribute(IMarker.LINE_NUMBER) == null) {
            _writer.println(' ');
          } else {
            _writer.print(NUMBER_FORMATTER.format(marker.getAttribute(IMarker.LINE_NUMBER)));
          }
        } catch (CoreException ex) {
          _writer.println("??");
        }

        _writer.println("</td>");
        _writer.println("</tr>");
    }
    
    /**
     * Nothing is needed here, because all groups share one table that writeFooter closes.
     */
    public void writeGroupFooter(AuditResultGroup group, int depth, int maxDepth) {
        
    }

    public void writeFooter(AuditViolationSet violationSet) {
      if (inGroupTable) {
        htmlWriter.endStatsTable();
        htmlWriter.endSubSection();
      }
      // An audit without an end time is stamped with its start time instead.
      Calendar auditTime = violationSet.getEndTime();
      if (auditTime == null) {
        auditTime = violationSet.getStartTime();
      }
      htmlWriter.writePageFooter(auditTime, Products.ECLIPSEPRO_AUDIT);
      htmlWriter.finish();
    }

    /**
     * Replaces each space, parenthesis and non-ASCII character with an underscore and keeps every
     * other character, so the length never changes. For example, "My Group (1)" becomes
     * "My_Group__1_".
     */
    private String encode(String string) {
      int length = string.length();
      StringBuffer buffer = new StringBuffer(length);
      for (int i = 0; i < length; i++) {
        char currentChar = string.charAt(i);
        if (currentChar == ' ' || currentChar == '(' || currentChar == ')' || currentChar > 0x7F) {
          buffer.append('_');
        } else {
          buffer.append(currentChar);
        }
      }
      return buffer.toString();
    }

    /**
     * Severities other than the three named constants fall through the switch and are not counted.
     */
    private int[] getViolationCounts(AuditResultGroup[] groups) {
      int[] counts = new int[3];
      for (int i = 0; i < counts.length; i++) {
        counts[i] = 0;
      }

      for (int i = 0; i < groups.length; i++) {
        AuditViolation[] violations = groups[i].getAllViolations();
        for (int j = 0; j < violations.length; j++) {
          switch (violations[j].getSeverity()) {
            case AuditRule.LOW_SEVERITY:
              counts[2]++;
              break;
            case AuditRule.MEDIUM_SEVERITY:
              counts[1]++;
              break;
            case AuditRule.HIGH_SEVERITY:
              counts[0]++;
              break;
          }
        }
      }
      return counts;
    }

    /**
     * Counts only violations flagged as auto-resolved, using the same severity-to-index mapping as
     * getViolationCounts.
     */
    private int[] getAutoResolvedViolationCounts(AuditResultGroup[] groups) {
      int[] counts = new int[3];
      for (int i = 0; i < counts.length; i++) {
        counts[i] = 0;
      }

      for (int i = 0; i < groups.length; i++) {
        AuditViolation[] violations = groups[i].getAllViolations();
        for (int j = 0; j < violations.length; j++) {
          if (violations[j].hasBeenAutoResolved()) {
            switch (violations[j].getSeverity()) {
              case AuditRule.LOW_SEVERITY:
                counts[2]++;
                break;
              case AuditRule.MEDIUM_SEVERITY:
                counts[1]++;
                break;
              case AuditRule.HIGH_SEVERITY:
                counts[0]++;
                break;
            }
          }
        }
      }
      return counts;
    }

    /**
     * Counts only violations flagged as user-resolved, using the same severity-to-index mapping as
     * getViolationCounts.
     */
    private int[] getUserResolvedViolationCounts(AuditResultGroup[] groups) {
        int[] counts = new int[3];
        for (int i = 0; i < counts.length; i++) {
          counts[i] = 0;
        }
  
        for (int i = 0; i < groups.length; i++) {
          AuditViolation[] violations = groups[i].getAllViolations();
          for (int j = 0; j < violations.length; j++) {
            if (violations[j].hasBeenUserResolved()) {
              switch (violations[j].getSeverity()) {
                case AuditRule.LOW_SEVERITY:
                  counts[2]++;
                  break;
                case AuditRule.MEDIUM_SEVERITY:
                  counts[1]++;
                  break;
                case AuditRule.HIGH_SEVERITY:
                  counts[0]++;
                  break;
              }
            }
          }
        }
        return counts;
      }

}
