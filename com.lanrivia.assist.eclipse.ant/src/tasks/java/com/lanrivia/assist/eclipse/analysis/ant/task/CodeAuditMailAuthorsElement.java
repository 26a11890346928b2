package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.SeverityBasedAuditResultFilter;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.AddressBook;
import com.lanrivia.eclipse.mail.core.MailMessage;
import com.lanrivia.eclipse.mail.export.AddressBookImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.MessagingException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * An element that indicates that audit violations are to be e-mailed to authors
 * of files containing audit violations. The e-mail address of each author is
 * obtained from the {@link AddressBook} loaded from the address book file.
 * The e-mail includes a report about the audit violations that were found in
 * files committed by the author.
 */
public class CodeAuditMailAuthorsElement extends AbstractMailElement {

  //---------------------------------------------------------------------------
  // Fields
  //---------------------------------------------------------------------------

  private   File           addressBookFile;
  /**
   * Passed unchecked to AuditViolationSet.getViolationsByEmail, so any other string set through
   * setSendTo reaches it as is.
   */
  private   String         sendTo = FIRST_AUTHOR;
  private   String         defaultAddress;
  private   String         subject;
  /**
   * No method in this class assigns this field, so every e-mail body is produced by the writer
   * registered under "txt".
   */
  private   AuditResultWriterDescriptor writerDescriptor = AuditManager.getInstance().getAuditResultWriterDescriptor("txt");
  private   AuditResultOrganizer organizer;
  private   boolean[]      includedSeverities  = new boolean[] {true, true, true};
  /**
   * Replaced as a whole by setFilter; until then every severity is reported.
   */
  private   SeverityBasedAuditResultFilter reportFilter = SeverityBasedAuditResultFilter.SELECT_ALL;
  /**
   * Snapshots of the audit manager's global settings taken at construction; mailAuthors applies
   * them to the manager only while mailing.
   */
  private   boolean        showRecommendations = AuditManager.getInstance().getReportRecommendationsEnabled();
  private   boolean        showSeverities      = AuditManager.getInstance().getReportSeveritiesEnabled();

  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------

  /**
   * Indicates that the address of the first author of the version of the file
   * that was committed should be obtained from the address book.
   */
  public static final String FIRST_AUTHOR = "first";
  /**
   * Indicates that the address of the last author of the version of the file
   * that was committed should be obtained from the address book.
   */
  public static final String LAST_AUTHOR  = "last";
  /**
   * Indicates that all the authors of the files in which audit violations were
   * found should be sent an e-mail.
   */
  public static final String ALL_AUTHORS  = "all";

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a mailAuthors element.
   * @param task the task containing this element
   */
  public CodeAuditMailAuthorsElement(CodeAuditAntTask task) {
    super(task);
  }

  //---------------------------------------------------------------------------
  // AbstractMailElement overrides
  //---------------------------------------------------------------------------

  /**
   * Returns the name of the Ant element, i.e. mailAuthors.
   */
  public String getElementName() {
    return "mailAuthors";
  }

  //---------------------------------------------------------------------------
  // Attribute setting methods
  //---------------------------------------------------------------------------

  /**
   * Sets the attribute that indicates the address book file.
   * <p>
   * The address book XML file maps e-mail addresses to author user names. The
   * address book is used to determine the e-mail addresses of source file
   * authors. For example, if both "GJones" and "gjones" appear as authors of
   * source files, the address book can associate each of these user names
   * with a different e-mail address.
   *
   * @param addressBook the CodePro address book file
   */
  public void setAddressBook(File addressBook) {
    this.addressBookFile = addressBook;
  }

  /**
   * Sets the attribute that indicates which of the authors of a file should be
   * e-mailed.
   * <p>
   * If a file contains violations, the address of the author will be obtained
   * from the address book specified via the addressBook attribute in the
   * mailAuthors element.
   *
   * @param sendTo "first" to e-mail the first author of the committed file,
   *        "last" to e-mail the last author of the committed file, or "all" to
   *        e-mail all authors of source files in which violations were found;
   *        defaults to "first"
   */
  public void setSendTo(String sendTo) {
    this.sendTo = sendTo;
  }

  /**
   * Sets the attribute that indicates the address to use if the author cannot
   * be found in the address book.
   *
   * @param address the full e-mail address, including the domain, to send
   *        audit violation e-mail to when the author cannot be found in the
   *        address book
   */
  public void setDefaultAddress(String address) {
    this.defaultAddress = address;
  }

  /**
   * Sets the subject for the e-mail. If not specified, a default subject will
   * be used.
   *
   * @param subject the e-mail subject
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * Sets the attribute that indicates how the e-mail should be grouped.
   *
   * @param groupById the name of the desired grouping
   */
  public void setGroupBy(String groupById) {
    // An unknown name is only warned about; the null organizer is kept and passed on to the
    // export.
    this.organizer = AuditResultOrganizer.getOrganizerNamed(groupById);
    if (this.organizer == null) {
      log("Unknown group by: " + groupById, Project.MSG_WARN);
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
    // For example, "high+low" sets high and low and leaves medium false; unknown tokens are logged
    // and skipped.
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
        this.log(
          "Invalid severity " + severities[i] + " in reportFilter attribute: severity ignored",
          Project.MSG_WARN
        );
      }
    }
    // The filter is rebuilt from this string alone, so repeated calls do not accumulate. A string
    // with no valid tokens gives a filter with all three flags false.
    reportFilter = new SeverityBasedAuditResultFilter(high, medium, low);
    includedSeverities[0] = high;
    includedSeverities[1] = medium;
    includedSeverities[2] = low;
  }

  /**
   * Sets the attribute that indicates whether or not recommendations should be
   * included in the e-mail report.
   *
   * @param show <code>true</code> to include recommendations, otherwise
   *        <code>false</code>; defaults to the audit manager's current setting
   */
  public void setShowRecommendations(boolean show) {
    this.showRecommendations = show;
  }

  /**
   * Sets the attribute that indicates whether or not violation severities should
   * be included in the e-mail report.
   *
   * @param show <code>true</code> to include severities, otherwise <code>false</code>;
   *        defaults to the audit manager's current setting
   */
  public void setShowSeverities(boolean show) {
    this.showSeverities = show;
  }

  //---------------------------------------------------------------------------
  // Implementation methods
  //---------------------------------------------------------------------------

  /**
   * E-mails the authors of the files in the specified collection of audit
   * violations.
   * @param violationSet the audit violation set
   */
  public void mailAuthors(AuditViolationSet violationSet) {

    // Validate
    this.validate();

    // Save options
    AuditManager auditMgr = AuditManager.getInstance();
    // These options live on the shared audit manager, so the caller's values are saved here and
    // restored in the finally block. They come back even when a BuildException ends the loop.
    boolean showRecommendations = auditMgr.getReportRecommendationsEnabled();
    boolean showSeverities = auditMgr.getReportSeveritiesEnabled();
    try {
      // Set new options
      auditMgr.setReportRecommendationsEnabled(this.showRecommendations);
      auditMgr.setReportSeveritiesEnabled(this.showSeverities);

      // Open the address book file by calling AddressBookImporter.importFrom(File)
      AddressBook addressBook = AddressBookImporter.importFrom(addressBookFile);

      // Get the violations grouped by the e-mail address of the authors who committed them
      HashMap<String, ArrayList<AuditViolation>> violationsByDocument = violationSet.getViolationsByEmail(addressBook, defaultAddress, sendTo);

      // e-mail each author a report of the violations in files that he committed
      Iterator<String> authors = violationsByDocument.keySet().iterator();
      // Each key is one e-mail address, and each address gets one message holding only its own
      // violations.
      while (authors.hasNext()) {
        String author = authors.next();
        ArrayList<AuditViolation> authorViolations = violationsByDocument.get(author);
        try {
          // Only MessagingException is retried. A BuildException from emailViolations, such as a
          // failed temp file, stops the remaining authors.
          this.emailViolations(author, violationSet, authorViolations);
        }
        catch (MessagingException e) {
          // If sending fails, fall back to the default address
          try {
            // The same violations are resent to defaultAddress. If that also fails, the error is
            // only logged and the next author is still processed.
            this.emailViolations(this.defaultAddress, violationSet, authorViolations);
          }
          catch (MessagingException e2) {
            log("Failed to send e-mail to " + author, e2, Project.MSG_ERR);
          }
        }
      } // end while
    }
    finally {
      // Restore options
      auditMgr.setReportRecommendationsEnabled(showRecommendations);
      auditMgr.setReportSeveritiesEnabled(showSeverities);
    }

  }

  /**
   * Logs the element at the specified indent level.
   * @param indentLevel the indent level
   */
  public void logElement(int indentLevel) {
    // One level deeper than the element line that the superclass logs.
    String tabs = getIndent(indentLevel + 1);
    super.logElement(indentLevel);
    // The address book attribute is optional at this point, so a missing file is shown as "null".
    log(tabs + "addressBook " + (addressBookFile == null ? "null" : addressBookFile.getAbsolutePath()), Project.MSG_VERBOSE);
    log(tabs + "sendTo " + sendTo, Project.MSG_VERBOSE);
    log(tabs + "defaultAddress " + defaultAddress, Project.MSG_VERBOSE);
    if (writerDescriptor != null) {
      log(tabs + "result format " + writerDescriptor.getName(), Project.MSG_VERBOSE);
    }
    if (organizer != null) {
      log(tabs + "group by " + organizer.getName(), Project.MSG_VERBOSE);
    }
    log(tabs + "included severities " + includedSeverities[0] + ',' + includedSeverities[1] + ',' + includedSeverities[2], Project.MSG_VERBOSE);
    log(tabs + "show recommendations " + showRecommendations, Project.MSG_VERBOSE);
    log(tabs + "show severities " + showSeverities, Project.MSG_VERBOSE);
  }

  /**
   * Mails a list of audit violations to the specified e-mail address.
   * @param author the full e-mail address
   */
  private void emailViolations(String author, AuditViolationSet violationSet, ArrayList<AuditViolation> violations) throws MessagingException {

    // Create a temporary file
    File tempFile;
    try {
      // A new temp file is created for every message. A failure here becomes a BuildException
      // rather than a MessagingException, so it is not retried against the default address.
      tempFile = File.createTempFile("report", ".tmp");
    }
    catch (Exception e) {
      Logger.log("Could not create temp file", e);
      throw new BuildException("Could not create temp file", e);
    }

    // Build the message
    try {
      // Create the message using the SMTP settings
      MailMessage mailMessage = new MailMessage(this.getSMTPHost(), this.getSMTPPort(), this.getUsername(), this.getPassword());

      // Set the mail details
      mailMessage.setFrom(this.getFrom());
      // Exactly one recipient per message; the fallback in mailAuthors reuses this method with the
      // default address.
      mailMessage.addTo(author);
      if (subject == null) mailMessage.setSubject("Audit violations");
      else                 mailMessage.setSubject(subject);

      // Save the violations to a file
      AuditViolationSet violationsToMail = new AuditViolationSet("", violationSet.getName(), false, violationSet.getStartTime(), violationSet.getEndTime(), violationSet.wasCancelled(), violationSet.wasOutOfMemory());
      for (int i = 0; i < violations.size(); ++i) {
        AuditViolation violation = violations.get(i);
        violationsToMail.addViolation(violation);
      }
      // The severity filter and grouping are applied here. The message is still sent even if the
      // filter leaves no violations.
      AuditCodeUtils.exportResults(tempFile, violationsToMail, writerDescriptor, reportFilter, organizer);

      // Get the contents of the file and add it to the mail message
      String reportContents = FileUtilities.getContents(tempFile);
      // The report is placed in the message body, not attached, which is why a text writer is
      // used.
      mailMessage.addText(reportContents);

      // Send the e-mail
      mailMessage.send();
    }
    catch (MessagingException e2) {
      // Rethrown unchanged so that mailAuthors can tell a send failure apart and retry with the
      // default address.
      throw e2;
    }
    catch (Exception e2) {
      // Every other failure, including reading the temp file back, ends the build step.
      throw new BuildException("Failed to save audit results to " + tempFile.getPath(), e2);
    }
    finally {
      tempFile.delete();
    }
  } // end emailViolations

}
