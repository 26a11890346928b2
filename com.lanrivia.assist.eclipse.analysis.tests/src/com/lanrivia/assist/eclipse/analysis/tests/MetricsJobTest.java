/*
 * Checks the metrics engine end to end: the metric and writer descriptors come from the extension
 * registry, a metrics run over a small workspace project gives known values for its one source
 * file, and the registered html writer turns those results into a report. The class-level setup
 * writes the source, enables four metrics, lowers one bound and stores the run's result set in
 * static fields. The value and writer tests only read that shared set through the result lookup.
 * The remaining tests build their own item sets, so their enabled metrics and bounds do not leak
 * into the shared results.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsEngine;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.LinesOfCodeMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfCharactersMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfLinesMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfMethodsMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfTypesMetric;

import java.io.StringWriter;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The metrics job as Eclipse joins it: the metrics and writers come from the plug-in's extension
 * registry, a metrics run over a workspace project gives the values of its code, and a contributed
 * writer writes them.
 */
public class MetricsJobTest
{
  /**
   * Prefix of every metric's preference identifier; the tests add the short id, so "linesOfCode"
   * becomes this prefix plus "linesOfCode".
   */
  private static final String METRICS = "com.lanrivia.assist.eclipse.metrics.";

  /**
   * Set once by the class setup and used for every run, so all runs measure the same Calc.java.
   */
  private static AuditTestProject project;

  /**
   * Result set of the setup run; the value and writer tests depend on the setup having filled it
   * first.
   */
  private static MetricResultSet results;

  /**
   * Runs before any test, so the project and the shared results exist before the value and writer
   * tests read them.
   */
  @BeforeClass
  public static void computeMetrics() throws Exception
  {
    project = new AuditTestProject("metricsjob");
    // Fifteen lines, one of them blank and one holding only a comment, which is how the tests can
    // expect 15 lines and 13 lines of code. The file has a constructor and three methods, and the
    // test expects a method count of 3.
    project.write("src/p/Calc.java",
        "package p;\n"
      + "\n"
      + "public class Calc {\n"
      + "  // a comment\n"
      + "  private int total;\n"
      + "  public Calc() { total = 0; }\n"
      + "  public int add(int a, int b) {\n"
      + "    if (a > 0 && b > 0) { return a + b; }\n"
      + "    return 0;\n"
      + "  }\n"
      + "  public void reset() { total = 0; }\n"
      + "  int pick(int k) {\n"
      + "    switch (k) { case 1: return 1; case 2: return 2; default: return k > 9 ? 9 : 0; }\n"
      + "  }\n"
      + "}\n");
    MetricManager manager = MetricManager.getInstance();
    AnalysisItemSet set = manager.createNewAnalysisItemSet("test");
    // Only these ids are switched on here; the lookup below throws an AssertionError for any
    // metric whose result is missing.
    String[] ids = { "linesOfCode", "numberOfLines", "numberOfMethods", "averageCyclomaticComplexity" };
    for (String id : ids)
      set.getAnalysisItem(METRICS + id).setEnabled(true);
    ((NumberOfMethodsMetric) set.getAnalysisItem(METRICS + "numberOfMethods")).getMaximumCount().setMaximum(1);
    results = compute(set);
  }

  /**
   * Plans analyses for the whole project with the item set and the manager's manual resource
   * filter, then runs them synchronously with no progress reporting. The engine's generic result
   * is cast to the metrics result set.
   */
  private static MetricResultSet compute(AnalysisItemSet set)
  {
    MetricManager manager = MetricManager.getInstance();
    AnalysisSpecification[] analyses = manager.createAnalyses(new Object[] { project.project }, set,
      manager.getManualResourceFilter(), true);
    return (MetricResultSet) MetricsEngine.getInstance().performAnalysis("metrics", analyses,
      new NullProgressMonitor());
  }

  /**
   * Linear search of the shared results by full preference identifier. A metric that was not
   * enabled or gave no result fails with its id in the message, not with a null pointer.
   */
  private static MetricResult result(String id)
  {
    for (MetricResult result : results.getResults())
      if (result.getMetric().getPreferenceIdentifier().equals(METRICS + id))
        return result;
    throw new AssertionError("no result for " + id);
  }

  @Test
  public void metricsAndWritersAreRegistered()
  {
    // Both counts are fixed, so adding or removing a registered metric or writer means updating
    // these numbers and the 34 in the next test.
    assertEquals(34, MetricManager.getInstance().getAnalysisItemDescriptors().length);
    assertEquals(3, MetricManager.getInstance().getMetricResultWriterDescriptors().length);
  }

  @Test
  public void everyMetricGivesAResult()
  {
    // A fresh set with every item enabled, so each registered metric is run once over the project.
    AnalysisItemSet set = MetricManager.getInstance().createNewAnalysisItemSet("all");
    for (AnalysisItem item : set.getAnalysisItems())
      item.setEnabled(true);
    MetricResultSet all = compute(set);
    // One result per registered metric, which matches the descriptor count checked above.
    assertEquals(34, all.getResultSize());
    // Any metric that computes a floating-point value from an undefined ratio would print NaN, and
    // the result name in the message shows which one.
    for (MetricResult result : all.getResults())
      assertFalse(result.getResultName(), result.getResultValue().contains("NaN"));
  }

  @Test
  public void runGivesTheValuesOfTheCode()
  {
    // 13 is the 15 physical lines less the blank line and the comment line.
    assertEquals("13", result("linesOfCode").getResultValue());
    assertEquals("15", result("numberOfLines").getResultValue());
    assertEquals("3", result("numberOfMethods").getResultValue());
    // constructor 1, add 3 (if, &&), reset 1, pick 4 (two cases, ?:) and the instance field 1
    assertEquals("2.00", result("averageCyclomaticComplexity").getResultValue());
    // Three methods against the maximum of 1 set in the setup.
    assertTrue(result("numberOfMethods").hasOrContainsViolatedBounds());
    // Lines of code keeps the bound it was created with, and 13 stays within it.
    assertFalse(result("linesOfCode").hasOrContainsViolatedBounds());
  }

  @Test
  public void contributedWriterWritesTheResults()
  {
    // The writer descriptor is looked up by the id "html", and a new writer instance is created
    // from it.
    MetricResultWriter writer = MetricManager.getInstance().getMetricResultWriterDescriptor("html").createWriter();
    StringWriter out = new StringWriter();
    // The output target is set before writing, so the whole report ends up in the string buffer.
    writer.setWriter(out);
    writer.writeResults(results);
    String html = out.toString();
    // The violated method-count bound shows up as a row with class "violation", naming the element
    // as p.Calc.java.
    assertTrue(html, html.contains("<tr class=\"violation\"><td>Number of Methods</td><td>p.Calc.java</td>"));
    assertTrue(html, html.contains("Lines of Code</td><td align=\"right\">13</td>"));
  }

  @Test
  public void runOnOneElementChecksTheBoundOfThatElement()
  {
    MetricManager manager = MetricManager.getInstance();
    AnalysisItemSet set = manager.createNewAnalysisItemSet("one");
    ((LinesOfCodeMetric) set.getAnalysisItem(METRICS + "linesOfCode")).getMaximumCount().setMaximum(5);
    ((NumberOfLinesMetric) set.getAnalysisItem(METRICS + "numberOfLines")).getMaximumCount().setMaximum(5);
    ((NumberOfCharactersMetric) set.getAnalysisItem(METRICS + "numberOfCharacters")).getMaximumCount().setMaximum(5);
    ((NumberOfTypesMetric) set.getAnalysisItem(METRICS + "numberOfTypes")).getMaximumCount().setMaximum(0);
    // A Java model handle for the workspace file; the type count is measured on its parent, the
    // package p, and the other three on the file.
    ICompilationUnit unit = JavaCore.createCompilationUnitFrom(project.project.getFile("src/p/Calc.java"));
    Object[][] targets = { { "linesOfCode", unit }, { "numberOfLines", unit }, { "numberOfCharacters", unit },
      { "numberOfTypes", unit.getParent() } };
    // Each pass turns on only its own metric, so the first result of that run belongs to the
    // metric under test.
    for (Object[] target : targets)
    {
      for (AnalysisItem item : set.getAnalysisItems())
        item.setEnabled(item.getPreferenceIdentifier().equals(METRICS + target[0]));
      AnalysisSpecification[] analyses = manager.createAnalyses(new Object[] { target[1] }, set,
        manager.getManualResourceFilter(), true);
      MetricResultSet one = (MetricResultSet) MetricsEngine.getInstance().performAnalysis("one", analyses,
        new NullProgressMonitor());
      assertTrue((String) target[0], one.getResults()[0].hasOrContainsViolatedBounds());
    }
  }
}
