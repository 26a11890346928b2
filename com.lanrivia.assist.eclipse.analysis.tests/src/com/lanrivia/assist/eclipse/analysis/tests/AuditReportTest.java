/*
 * Produces one audit result in @BeforeClass, an unused local and a lower-case class name in one
 * file, and shares it with every test. The tests have each registered result writer (four, as
 * asserted) write that result and check the report for rule names and violation descriptions; they
 * round-trip the result through AuditExporter and AuditImporter; and they check the header of the
 * report written when no writer is given. Results are compared as sets of "identifier@line"
 * strings.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditExporter;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditImporter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditCodeUtils;
import com.lanrivia.assist.eclipse.analysis.audit.util.SeverityBasedAuditResultFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reports of an audit: each writer registered in plugin.xml writes the violations of a small
 * run, and an exported result set imports as the same set.
 */
public class AuditReportTest
{
  private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";

  private static AuditViolationSet violations;

  @BeforeClass
  public static void audit() throws Exception
  {
    AuditTestProject project = new AuditTestProject("auditreport");
    project.write("src/p/badName.java",
        "package p;\n"
      + "class badName {\n"
      + "  int one() {\n"
      + "    int unused = 1;\n"
      + "    return 1;\n"
      + "  }\n"
      + "}\n");
    violations = project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "variableUsage", AUDIT + "classNamingConvention"));
    // Fixing the count at 2 here lets the tests rely on both violations being present.
    assertEquals(AuditTestProject.found(violations).toString(), 2, violations.getViolationCount());
  }

  @Test
  public void everyWriterNamesTheViolations() throws Exception
  {
    AuditResultWriterDescriptor[] writers = AuditManager.getInstance().getAuditResultWriterDescriptors();
    assertEquals(4, writers.length);
    for (AuditResultWriterDescriptor writer : writers) {
      // The suffix comes from the writer, so each report file gets its format's extension.
      File file = File.createTempFile("audit", "." + writer.getFileExtension());
      AuditCodeUtils.exportResults(file, violations, writer,
        new SeverityBasedAuditResultFilter(true, true, true), null);
      String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      assertTrue(writer.getId() + report, report.contains("Variable Usage") && report.contains("Class Naming Convention"));
      // CSV reports are checked for rule names only, not for violation descriptions.
      if (!"csv".equals(writer.getFileExtension()))
        for (AuditViolation violation : violations.getViolations())
          assertTrue(writer.getId() + report, report.contains(violation.getDescription()));
    }
  }

  @Test
  public void exportThenImportGivesTheSameSet() throws Exception
  {
    File file = File.createTempFile("audit", ".xml");
    FileWriter out = new FileWriter(file);
    AuditExporter exporter = new AuditExporter(new PrintWriter(out));
    exporter.export(violations);
    // The writer is closed before the import so the whole export has reached the file.
    out.close();
    assertEquals(0, exporter.getErrors().length);
    AuditViolationSet imported = new AuditImporter().importAuditViolationSet(file);
    assertEquals(violations.getName(), imported.getName());
    // Compared as sets, so order and duplicates do not matter.
    assertEquals(new HashSet<String>(AuditTestProject.found(violations)),
      new HashSet<String>(AuditTestProject.found(imported)));
  }

  @Test
  public void theTextReportHeaderSeparatesItsColumnsLikeItsRows() throws Exception
  {
    File file = File.createTempFile("audit", ".txt");
    // With a null writer the test expects a tab-separated text report.
    AuditCodeUtils.exportResults(file, violations, null, new SeverityBasedAuditResultFilter(true, true, true), null);
    String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The header must put a tab before each column name, as the rows do.
    assertTrue(report, report.contains("\tResource\tLine"));
  }
}
