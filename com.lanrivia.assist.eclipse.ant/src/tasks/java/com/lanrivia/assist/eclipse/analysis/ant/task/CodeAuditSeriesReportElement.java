package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.series.writer.HTMLAuditSeriesWriter;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.common.core.Products;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * A report Ant element that describes how to generate an HTML report from an
 * audit series. The report has an output file where the report will be
 * written and nested mail elements that receive the report.
 */
public class CodeAuditSeriesReportElement {

  //---------------------------------------------------------------------------
  // Fields
  //---------------------------------------------------------------------------

  private   CodeAuditAntTask task;
  private   File             seriesFile;
  private   File             reportFile;
  private   ArrayList        mailElements = new ArrayList();

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a series report element.
   * @param task the CodeAudit task containing build parameters
   */
  public CodeAuditSeriesReportElement(CodeAuditAntTask task) {
    this.task = task;
  }

  //---------------------------------------------------------------------------
  // Attribute setting methods
  //---------------------------------------------------------------------------

  /**
   * Sets the attribute that indicates the audit series file from which an
   * HTML report should be generated.
   * @param seriesFile the audit series file
   */
  public void setSeriesFile(File seriesFile) {
    this.seriesFile = seriesFile;
  }

  /**
   * Sets the attribute that indicates where to save the HTML report.
   *
   * @param file report result
   */
  public void setFile(File file) {
    this.reportFile = file;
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
    mailElement.setSubject("Audit report");
    mailElements.add(mailElement);
    return mailElement;
  }

  //---------------------------------------------------------------------------
  // Implementation methods
  //---------------------------------------------------------------------------

  /**
   * Writes out the audit series report and attaches the report to the
   * e-mail elements. If no file was specified in the report element, a
   * temporary file will be generated and the contents of the report will be
   * e-mailed to the targets of the mail elements (if provided).
   */
  public void exportResult() {

    // Get the storage location
    StorageLocation storageLocation = task.getStorageLocation();
    // Checked before the report file and mail list, so a missing storage location fails the build
    // even when nothing would be written.
    if (storageLocation == null) {
      throw new BuildException(
        "The location of the audit series file must be specified using " +
        "the storageLocation attribute in the codepro.audit tag"
      );
    }

    // Get the report file if not specified
    int numMails = this.mailElements.size();
    if (reportFile == null) {
      // With neither a file nor recipients the method returns without reading the series.
      if (numMails == 0) {
        return;
      }
      try {
        reportFile = File.createTempFile("AuditSeriesReport", ".html");
      }
      catch (Exception e) {
        throw new BuildException("Could not create temp file for audit series report", e);
      }
    }
    // The writer takes a base name, so "trend.html" becomes "trend". A name without ".html" is
    // passed whole.
    String reportFileName = reportFile.getName();
    if (reportFileName.endsWith(".html")) {
      reportFileName = reportFileName.substring(0, reportFileName.length() - 5);
    }

    // Generate the report
    try {

      // Get the audit series from the file
      StoredItem storedItem = storageLocation.getItemForFile(seriesFile);
      // A null item is reported as a missing series file.
      if (storedItem == null) {
        throw new BuildException("Audit series file " + seriesFile.getAbsolutePath() + " does not exist");
      }
      Object object = storedItem.getData();
      // The stored data must be an AuditSeries; anything else ends the build.
      if (!(object instanceof AuditSeries)) {
        throw new BuildException("The file " + seriesFile.getAbsolutePath() + " does not contain an audit series");
      }
      AuditSeries series = (AuditSeries)object;

      // Save the report
      HTMLAuditSeriesWriter writer = new HTMLAuditSeriesWriter();
      File targetFolder = reportFile.getParentFile();
      // The report is written beside reportFile using the base name, so the exists check below
      // depends on the writer producing that same file.
      writer.writeSeries(series, targetFolder, reportFileName);

      // Mail the results (if any writes were successful)
      if (reportFile.exists()) {
        if (numMails > 0) {

          // Create the default message
          String defaultMessageText = this.createDefaultMessage(reportFileName);

          // Mail out the files (if specified)
          for (int i = 0; i < numMails; ++i) {
            MailElement mailElement = (MailElement) mailElements.get(i);
            mailElement.setDefaultMessage(defaultMessageText);
            // The attachment is named with the base name, e.g. "trend", without the ".html"
            // extension.
            mailElement.mailFile(reportFile, reportFileName);
          }
        }
      }
    }
    catch (Exception e) {
      // This also wraps the BuildExceptions thrown above, so their messages survive only as the
      // cause.
      throw new BuildException("Failed to save audit results to " + reportFile.getPath(), e);
    }
  }

  /**
   * Logs the element at the specified indent level.
   * @param indentLevel the indent level
   */
  public void logElement(int indentLevel) {

    StringBuffer tabsBuffer = new StringBuffer();
    for (int i = 0; i < indentLevel; ++i) {
      tabsBuffer.append('\t');
    }
    task.log(tabsBuffer.toString() + "report", Project.MSG_VERBOSE);
    tabsBuffer.append('\t');
    String tabs = tabsBuffer.toString();

    task.log(tabs + "series file " + seriesFile.getAbsolutePath(), Project.MSG_VERBOSE);
    task.log(tabs + "report file " + (reportFile == null ? "null" : reportFile.getAbsolutePath()), Project.MSG_VERBOSE);

    int numberOfMails = mailElements.size();
    for (int i = 0; i < numberOfMails; ++i) {
      MailElement mailElement = (MailElement) mailElements.get(i);
      mailElement.logElement(indentLevel);
    }
  }

  //---------------------------------------------------------------------------
  // Methods pertaining to generating the default message
  //---------------------------------------------------------------------------

  /**
   * Provides default text for notification messages.
   * @param reportFileName the name of the generated report file
   */
  private String createDefaultMessage(String reportFileName) {

    // Unlike the audit report message, this text carries no violation counts.
    StringBuffer textBuffer = new StringBuffer();
    textBuffer.append("The attached file, named \"");
    textBuffer.append(reportFileName);
    textBuffer.append("\", was automatically generated and sent from an Ant script. ");
    textBuffer.append("It contains a report of the trends over time of auditing code using the ");
    textBuffer.append(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
    textBuffer.append(" code auditing facility.");
    return textBuffer.toString();
  }

}
