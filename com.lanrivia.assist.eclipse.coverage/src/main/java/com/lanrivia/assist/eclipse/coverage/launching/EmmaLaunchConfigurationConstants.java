package com.lanrivia.assist.eclipse.coverage.launching;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;

/**
 * Interface containing constants used for Java launching.
 */
public interface EmmaLaunchConfigurationConstants
{
  /** The ID of the EMMA launch configuration. */
  String ID_EMMA_LAUNCH_CONFIG =
      CodeProCoveragePlugin.getUniqueIdentifier() + ".launching.emma"; //$NON-NLS-1$

  /** The name of the filter argument, such as "com.mycompany.*". */
  String ATTR_EMMA_FILTER = CodeProCoveragePlugin.getUniqueIdentifier() + ".emmaFilter";

  /** The default filters. */
  String DEFAULT_FILTERS =
      "-*.*Factory,-*.*Test*,-com.ibm.*,-com.sun.*,-java.*,-junit.*,-sun.*";

  /** If present and true, then generate an HTML report. */
  String ATTR_EMMA_GENERATE_HTML_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaGenerateHTMLReport";

  /** The relative path to the HTML report file (for the root page), such as "/coverage/index.html". */
  String ATTR_EMMA_HTML_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaHTMLReportFile";

  /** The default HTML report file path, relative to the working directory. */
  String DEFAULT_HTML_REPORT_FILE = "coverage/index.html";

  /** The full path of the HTML report file (for the root page), such as "c:\\foo\\coverage\\index.html". */
  String ATTR_EMMA_FULL_HTML_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaHTMLFullReportFile";

  /** If present and true, and if we are generating an HTML report,
   * then open the generated HTML report in an Eclipse browser after generating it. */
  String ATTR_EMMA_OPEN_HTML_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaOpenHTMLReport";

  /** If present and true, then generate a text report. */
  String ATTR_EMMA_GENERATE_TEXT_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaGenerateTextReport";

  /** The relative path to the text report file, such as "/coverage.txt". */
  String ATTR_EMMA_TEXT_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaTextReportFile";

  /** The default text report file path, relative to the working directory. */
  String DEFAULT_TEXT_REPORT_FILE = "coverage.txt";

  /** The full path of the text report file, such as "c:\\foo\\coverage.txt". */
  String ATTR_EMMA_FULL_TEXT_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaTextFullReportFile";

  /** If present and true, and if we are generating a text report,
   * then open the text report in an Eclipse browser after generating it. */
  String ATTR_EMMA_OPEN_TEXT_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaOpenTextReport";

  /** If present and true, then generate an XML report. */
  String ATTR_EMMA_GENERATE_XML_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaGenerateXMLReport";

  /** The relative path to the XML report file, such as "/coverage.xml". */
  String ATTR_EMMA_XML_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaXMLReportFile";

  /** The default XML report file path, relative to the working directory. */
  String DEFAULT_XML_REPORT_FILE = "coverage.xml";

  /** The full path of the XML report file, such as "c:\\foo\\coverage.xml". */
  String ATTR_EMMA_FULL_XML_REPORT_FILE = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaXMLFullReportFile";

  /** If present and true, and if we are generating a XML report,
   * then open the XML report in an Eclipse browser after generating it. */
  String ATTR_EMMA_OPEN_XML_REPORT = CodeProCoveragePlugin.getUniqueIdentifier()
      + ".emmaOpenXMLReport";

  /** The status code to indicate when code coverage has finished. */
  int STATUS_CODE_COVERAGE_COMPLETE = 0;
}
