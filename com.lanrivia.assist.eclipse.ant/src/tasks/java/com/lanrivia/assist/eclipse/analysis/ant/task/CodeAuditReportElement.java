package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.StructuredAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.SeverityBasedAuditResultFilter;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ZipFileUtilities;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * A report Ant element that describes how to save the results of auditing
 * code. The report has an output file where the results will be written and
 * attributes that control the format of the report.
 *
 * <h3>Writing the Report</h3>
 * After an audit operation completes, the caller should pass the results to
 * {@link #exportResult(AuditViolationSet)}. That method will write a report
 * using the current settings of the report and mail it to the recipients of
 * any nested mail elements.
 */
public class CodeAuditReportElement {

  //---------------------------------------------------------------------------
  // Fields
  //---------------------------------------------------------------------------

  private   CodeAuditAntTask task;
  private   File             reportFile;
  /**
   * Stays null until setFormat finds a descriptor; exportResult then falls back to the text
   * writer.
   */
  private   AuditResultWriterDescriptor writerDescriptor;
  private   boolean          generateResourcePages = false;
  private   AuditResultOrganizer organizer;
  private   boolean[]        includedSeverities = new boolean[] {true, true, true};
  private   SeverityBasedAuditResultFilter reportFilter = SeverityBasedAuditResultFilter.SELECT_ALL;
  /**
   * Snapshots of the audit manager's global settings taken at construction; exportResult applies
   * them only while writing.
   */
  private   boolean          showRecommendations = AuditManager.getInstance().getReportRecommendationsEnabled();
  private   boolean          showSeverities      = AuditManager.getInstance().getReportSeveritiesEnabled();
  private   boolean          showProject         = AuditManager.getInstance().getReportProjectEnabled();
  /**
   * One of 0 (simple), 1 (project), 2 (workspace) or 3 (absolute), as mapped by
   * setResourceNameFormat.
   */
  private   int              resourceNameFormat  = AuditManager.getInstance().getResourceNameFormat();
  /**
   * Holds MailElement instances in creation order; the report is mailed in this order.
   */
  private   ArrayList        mailElements = new ArrayList();

  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------

  private static final String TEXT_WRITER_ID =
    "com.lanrivia.assist.eclipse.audit.textResultWriter";

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a report element.
   * @param task the CodeAudit task containing build parameters
   */
  public CodeAuditReportElement(CodeAuditAntTask task) {
    this.task = task;
  }

  //---------------------------------------------------------------------------
  // Attribute setting methods
  //---------------------------------------------------------------------------

  /**
   * Sets the attribute that indicates where to save the audit report.
   *
   * @param file report result
   */
  public void setFile(File file) {
    this.reportFile = file;
  }

  /**
   * Sets the attribute that indicates the result format.
   * @param formatId the format ID
   */
  public void setFormat(String formatId) {
    // An unknown ID replaces any earlier descriptor with null and only warns, so the text writer
    // is used later.
    this.writerDescriptor = AuditManager.getInstance().getAuditResultWriterDescriptor(formatId);
    if (this.writerDescriptor == null) {
      task.log("Cannot find audit result writer: " + formatId, Project.MSG_WARN);
    }
  }

  /**
   * Sets the attribute that indicates whether separate pages for each resource
   * should be generated. This attribute is ignored unless the result writer
   * produces structured reports.
   * @param generateResourcePages <code>true</code> to generate separate pages
   *        for each resource, otherwise <code>false</code>
   */
  public void setGenerateResourcePages(boolean generateResourcePages) {
    this.generateResourcePages = generateResourcePages;
  }

  /**
   * Sets the attribute that indicates how the results should be grouped.
   *
   * @param groupById the name of the desired grouping
   */
  public void setGroupBy(String groupById) {
    this.organizer = AuditResultOrganizer.getOrganizerNamed(groupById);
    if (this.organizer == null) {
      this.task.log("Unknown group by: " + groupById, Project.MSG_WARN);
    }
  }

  /**
   * Sets the attribute that indicates a filter to apply to the
   * audit results based on severity to include in the generated report.
   * The attribute can be one or more severities delimited by +:
   * <ul>
   * <li>high</li>
   * <li>medium</li>
   * <li>low</li>
   * </ul>
   *
   * @param levels the filter
   */
  public void setFilter(String levels) {
    boolean high = false;
    boolean medium = false;
    boolean low = false;
    String[] severities = StringUtilities.splitString(levels, "+", true, true);
    for (int i = 0; i < severities.length; i++) {
      if (severities[i].equals("high")) {
        high = true;
      }
      else if (severities[i].equals("medium")) {
        medium = true;
      }
      else if (severities[i].equals("low")) {
        low = true;
      }
      else {
        this.task.log(
          "Invalid severity " + severities[i] + " in reportFilter attribute: severity ignored",
          Project.MSG_WARN
        );
      }
    }
    reportFilter = new SeverityBasedAuditResultFilter(high, medium, low);
    includedSeverities = new boolean[] {high, medium, low};
  }

  /**
   * Sets the attribute that controls whether recommendations are shown in the
   * generated report.
   * @param showRecommendations <code>true</code> if recommendations should be
   *        shown, otherwise <code>false</code>; defaults to the audit
   *        manager's current setting
   */
  public void setShowRecommendations(boolean showRecommendations) {
    this.showRecommendations = showRecommendations;
  }

  /**
   * Sets the attribute that controls whether severities are shown in the
   * generated report.
   * @param showSeverities <code>true</code> if severities should be shown,
   *        otherwise <code>false</code>; defaults to the audit manager's
   *        current setting
   */
  public void setShowSeverities(boolean showSeverities) {
    this.showSeverities = showSeverities;
  }

  /**
   * Sets the attribute that controls whether the project is shown in the
   * generated report.
   * @param showProject <code>true</code> if the project should be shown,
   *        otherwise <code>false</code>; defaults to the audit manager's
   *        current setting
   */
  public void setShowProject(boolean showProject) {
    this.showProject = showProject;
  }

  /**
   * Sets the attribute that describes how resource names should appear in the
   * generated audit report.
   *
   * <p>This setting defaults to {@link AuditManager#getResourceNameFormat()}.
   *
   * @param format the desired format; valid values are case-insensitive:
   * <ul>
   * <li>simple: The name of the resource</li>
   * <li>project: The name of the resource relative to the project containing it</li>
   * <li>workspace: The name of the resource relative to the workspace</li>
   * <li>absolute: The absolute name of the resource</li>
   * </ul>
   */
  public void setResourceNameFormat(String format) {
    // Matching ignores case. An unrecognized value keeps the previous format, which is the audit
    // manager's setting unless changed.
    if (format.equalsIgnoreCase("simple")) {
      resourceNameFormat = 0;
    }
    else if (format.equalsIgnoreCase("project")) {
      resourceNameFormat = 1;
    }
    else if (format.equalsIgnoreCase("workspace")) {
      resourceNameFormat = 2;
    }
    else if (format.equalsIgnoreCase("absolute")) {
      resourceNameFormat = 3;
    }
    else {
      task.log(
        "Invalid resource name format " + format + ": format ignored",
        Project.MSG_WARN
      );
    }
  }

  //---------------------------------------------------------------------------
  // Child element creation methods
  //---------------------------------------------------------------------------

  /**
   * Creates a mail Ant element.
   * @return a mail element
   */
  public MailElement createMail() {
    MailElement mailElement = new MailElement(this.task);
    // Only a default. Ant sets the nested element's own attributes after this create method
    // returns, so a subject given there takes precedence.
    mailElement.setSubject("Audit report");
    mailElements.add(mailElement);
    return mailElement;
  }

  //---------------------------------------------------------------------------
  // Implementation methods
  //---------------------------------------------------------------------------

  /**
   * Writes out the report using the specified report settings and attaches the
   * report to the e-mail elements. If no file was specified in the report
   * element, a temporary file will be generated and the contents of the report
   * will be e-mailed to the targets of the mail elements (if provided).
   *
   * @param violationSet the audit violation set
   */
  public void exportResult(AuditViolationSet violationSet) {

    String resultsFileName;
    if (writerDescriptor == null) {
      writerDescriptor = AuditManager.getInstance().
                           getAuditResultWriterDescriptor(TEXT_WRITER_ID);
    }

    // Get default results file if not specified
    if (reportFile == null) {
      // With neither a file nor recipients there is nothing to produce: the method returns before
      // the manager's options are touched.
      if (mailElements.size() == 0) {
        return;
      }
      try {
        // For extension "html" this gives a random name such as AuditReport123.html. The field
        // keeps this temp file, so a later call writes to the same file.
        this.reportFile = File.createTempFile("AuditReport", '.' + writerDescriptor.getFileExtension());
      }
      catch (Exception e) {
        throw new BuildException("Could not create temp file", e);
      }
      // Recipients see the stable name "AuditReport.<ext>" instead of the random temp name.
      resultsFileName = "AuditReport." + writerDescriptor.getFileExtension();
    }
    else {
      resultsFileName = reportFile.getName();
    }

    // Save options
    AuditManager auditMgr = AuditManager.getInstance();
    // These options live on the shared audit manager, so the caller's values are saved here and
    // restored in the finally block, whatever the writer or mail elements throw.
    boolean showRecommendations = auditMgr.getReportRecommendationsEnabled();
    boolean showSeverities = auditMgr.getReportSeveritiesEnabled();
    boolean showProject = auditMgr.getReportProjectEnabled();
    int resourceNameFormat = auditMgr.getResourceNameFormat();
    try {
      // Set new options
      auditMgr.setReportRecommendationsEnabled(this.showRecommendations);
      auditMgr.setReportSeveritiesEnabled(this.showSeverities);
      auditMgr.setReportProjectEnabled(this.showProject);
      auditMgr.setResourceNameFormat(this.resourceNameFormat);

      AuditResultWriter writer = writerDescriptor.createWriter();
      // Separate resource pages need both the attribute and a structured writer; otherwise a
      // single file is written even if the attribute is true.
      if (generateResourcePages && writer instanceof StructuredAuditResultWriter) {
        // Generate the report as multiple files and zip them up
        String baseFileName = FileUtilities.getBaseName(reportFile);
        File targetFolder = reportFile.getParentFile();
        // For a report file named report.html in folder out, the writer's extra pages are expected
        // in out/report_files, assuming getBaseName drops the extension.
        File dataFolder = new File(targetFolder, baseFileName + "_files");
        ((StructuredAuditResultWriter)writer).writeReport(
          targetFolder,
          baseFileName,
          violationSet,
          violationSet.getViolations(),
          organizer,
          reportFilter
        );
        // A zip is made only if the writer actually produced the data folder; otherwise the single
        // report file is mailed as is.
        if (dataFolder.exists()) {
          // Because the report is more than a single file, change it to a .zip
          File zipFile = File.createTempFile("AuditViolations", ".zip");
          // The report file and its data folder are zipped together, with the target folder path,
          // ending in '/', given as the base for entry names.
          ZipFileUtilities.zip(
            zipFile,
            targetFolder.getAbsolutePath() + '/',
            new File[] {
              reportFile,
              dataFolder
            }
          );
          // From here on, the field names the zip, so the zip is what gets attached.
          // resultsFileName takes the report's base name with a .zip extension.
          reportFile = zipFile;
          resultsFileName = baseFileName + ".zip";
        }
      }
      else {
        // Generate the report as a single file
        AuditCodeUtils.exportResults(
          reportFile,
          violationSet,
          writerDescriptor,
          reportFilter,
          organizer
        );
      }

      // Mail the results (if any writes were successful)
      if (reportFile.exists()) {
        // A report written to an explicit file with no mail elements stops after writing.
        int numMails = mailElements.size();
        if (numMails > 0) {

          // Create the default message
          String defaultMessageText = this.createDefaultMessage(resultsFileName, violationSet);

          // Mail out the files (if specified)
          for (int i = 0; i < numMails; ++i) {
            MailElement mailElement = (MailElement) mailElements.get(i);
            // Every mail element gets the same default text; only their own settings differ.
            mailElement.setDefaultMessage(defaultMessageText);
            mailElement.mailFile(reportFile, resultsFileName);
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure, including one while mailing, becomes a BuildException. The finally block
      // still restores the manager's options.
      throw new BuildException("Failed to save audit results to " + reportFile.getPath(), e);
    }
    finally {
      // Restore options
      auditMgr.setReportRecommendationsEnabled(showRecommendations);
      auditMgr.setReportSeveritiesEnabled(showSeverities);
      auditMgr.setReportProjectEnabled(showProject);
      auditMgr.setResourceNameFormat(resourceNameFormat);
    }
  }

  /**
   * Logs the element at the specified indent level.
   * @param indentLevel the indent level
   */
  public void logElement(int indentLevel) {

    // One tab per indent level. Attribute lines get one more tab than the "report" line.
    StringBuffer tabsBuffer = new StringBuffer();
    for (int i = 0; i < indentLevel; ++i) {
      tabsBuffer.append('\t');
    }
    task.log(tabsBuffer.toString() + "report", Project.MSG_VERBOSE);
    tabsBuffer.append('\t');
    String tabs = tabsBuffer.toString();

    task.log(tabs + "report file " + (reportFile == null ? "null" : reportFile.getAbsolutePath()), Project.MSG_VERBOSE);
    if (writerDescriptor != null) {
      task.log(tabs + "result format " + writerDescriptor.getName(), Project.MSG_VERBOSE);
    }
    if (organizer != null) {
      task.log(tabs + "group by " + organizer.getName(), Project.MSG_VERBOSE);
    }
    task.log(tabs + "included severities " + includedSeverities[0] +
      ',' + includedSeverities[1] + ',' + includedSeverities[2], Project.MSG_VERBOSE);
    task.log(tabs + "show recommendations " + showRecommendations, Project.MSG_VERBOSE);
    task.log(tabs + "show severities " + showSeverities, Project.MSG_VERBOSE);

    int numberOfMails = mailElements.size();
    for (int i = 0; i < numberOfMails; ++i) {
      MailElement mailElement = (MailElement) mailElements.get(i);
      // Mail elements are logged with the report's own indent level.
      mailElement.logElement(indentLevel);
    }
  }

  //---------------------------------------------------------------------------
  // Methods pertaining to generating the default message
  //---------------------------------------------------------------------------

  /**
   * Provides default text for notification messages.
   * @param resultsFileName the name of the generated results file
   * @param violationSet the violations found in the audit operation
   */
  private String createDefaultMessage(String resultsFileName, AuditViolationSet violationSet) {

    // Get the number of violations of each severity
    int[] violationCounts = violationSet.getViolationCounts();

    // Build the text of the message
    StringBuffer textBuffer = new StringBuffer();
    textBuffer.append("The attached file, named \"");
    textBuffer.append(resultsFileName);
    textBuffer.append("\", was automatically generated and sent from an Ant script. ");
    textBuffer.append("It contains a report of the results of auditing code using the ");
    textBuffer.append(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
    textBuffer.append(" code auditing facility.");
    // Index 0 is high, 1 is medium and 2 is low severity. For example, counts 3, 5 and 2 print a
    // total of 10.
    textBuffer.append("\n\nTotal Violations = ").append(violationCounts[0] + violationCounts[1] + violationCounts[2]);
    textBuffer.append("\n\tHigh Severity = ").append(violationCounts[0]);
    textBuffer.append("\n\tMedium Severity = ").append(violationCounts[1]);
    textBuffer.append("\n\tLow Severity = ").append(violationCounts[2]);
    return textBuffer.toString();
  }

}
