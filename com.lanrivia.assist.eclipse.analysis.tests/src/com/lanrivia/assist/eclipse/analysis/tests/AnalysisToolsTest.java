/*
 * Runs the dependency analysis, the call-graph writer, the PMD rule-set importer and an XPath
 * audit rule against one project created in @BeforeClass and shared by every test. Package a calls
 * into package b and b holds a field typed a.A, which gives the package cycle the first test
 * expects. The dependency analysis fills its results from background jobs, so its tests join the
 * "dependencyJobsFamily" job family before reading anything. Files written by later tests, such as
 * p/Init.java and c/Outer.java, stay in the shared project.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.callGraph.core.CallGraphWriter;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.export.XMLDependencyAnalysisExporter;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.Importer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dependency analysis, call graph, PMD rule set import and XPath rule jobs, each on a small
 * project in which package a calls package b and b refers back to a.
 */
public class AnalysisToolsTest
{
  /**
   * Rule id whose ".found" violation the XPath test expects.
   */
  private static final String XPATH_RULE = "com.lanrivia.assist.eclipse.analysis.tests.xpathInitializer";

  private static AuditTestProject project;
  /**
   * Kept because the call-graph test builds its compilation unit from A.java.
   */
  private static IFile a;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new AuditTestProject("analysistools");
    // A.run calls b.B.call(), an edge from a to b; B's field a.A owner is the edge from b back to
    // a.
    a = project.write("src/a/A.java", "package a;\npublic class A {\n  void run() { new b.B().call(); }\n}\n");
    project.write("src/b/B.java", "package b;\npublic class B {\n  a.A owner;\n  public void call() { }\n}\n");
  }

  @Test
  public void dependencyCycleBetweenPackagesIsFoundAndExported() throws Exception
  {
    // The whole project is analysed; the false flag is passed as given, and the results are filled
    // in by background jobs.
    DependencyAnalysis analysis = new DependencyAnalysis("cycle",
      new IJavaElement[] { JavaCore.create(project.project) }, false);
    // Waits for every job in that family to finish before any package information is read.
    Job.getJobManager().join("dependencyJobsFamily", null);
    Map<String, PackageInformation> packages = new HashMap<String, PackageInformation>();
    for (PackageInformation info : analysis.getPackageInformation())
      packages.put(info.getName(), info);
    // The graph covers just the two packages, so a strongly connected component that holds both
    // shows they depend on each other.
    DependencyGraph graph = new DependencyGraph(new NodeInformation[] { packages.get("a"), packages.get("b") });
    StronglyConnectedComponent cycle = graph.getStronglyConnectedComponentContaining(packages.get("a"));
    assertNotNull(cycle);
    assertTrue(cycle.contains(packages.get("b")));

    File file = File.createTempFile("dependencies", ".xml");
    // Passing null as the second argument, the exporter writes the XML to the given path.
    new XMLDependencyAnalysisExporter().exportAnalysis(analysis, null, file.getPath());
    String xml = Files.readString(file.toPath());
    // Passing the XML as the message shows the whole export if the check fails.
    assertTrue(xml, xml.contains("<package name=\"a\" internal=\"true\"/>"));
    assertTrue(xml, xml.contains("<reference type=\"b.B\"/>"));
    assertTrue(xml, xml.contains("<reference type=\"a.A\"/>"));
  }

  @Test
  public void callGraphNamesTheCall()
  {
    StringWriter out = new StringWriter();
    PrintWriter printWriter = new PrintWriter(out);
    CallGraphWriter writer = new CallGraphWriter(printWriter);
    writer.beginCallGraph();
    // Only A's compilation unit is processed, so the one call it holds is b.B.call().
    writer.process(JavaCore.createCompilationUnitFrom(a));
    writer.endCallGraph();
    printWriter.flush();
    assertTrue(out.toString(), out.toString().contains("<invocation signature=\"b.B.call()\" description=\"b.B.call()\"/>"));
  }

  @Test
  public void pmdRuleSetIsImportedToMappedRules() throws Exception
  {
    File file = File.createTempFile("pmd", ".xml");
    // Two rules: EmptyCatchBlock with priority 1, and NoSuchRule, which names no known PMD rule.
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<ruleset name=\"small\">\n"
      + "  <rule name=\"EmptyCatchBlock\"><priority>1</priority></rule>\n"
      + "  <rule name=\"NoSuchRule\"/>\n</ruleset>\n");
    Importer importer = new Importer();
    importer.addFile(file);
    importer.setName(importer.getName());
    AuditRuleSet set = importer.performImport();
    // The set takes "small" from the ruleset's name attribute.
    assertEquals("small", set.getName());
    // EmptyCatchBlock maps to the emptyCatchClause rule, which is enabled; emptyFinallyClause, not
    // named in the file, stays disabled.
    assertTrue(set.getAnalysisItem("com.lanrivia.assist.eclipse.audit.emptyCatchClause").isEnabled());
    assertFalse(set.getAnalysisItem("com.lanrivia.assist.eclipse.audit.emptyFinallyClause").isEnabled());
    // A rule with no mapping is reported back by name as unmatched.
    assertEquals(Arrays.asList("NoSuchRule"), importer.getImportResults().getUnmatched());
  }

  @Test
  public void xpathRuleFlagsMatchingNode() throws Exception
  {
    IFile file = project.write("src/p/Init.java", "package p;\npublic class Init {\n  int x;\n  { x = 1; }\n}\n");
    assertEquals(Arrays.asList(XPATH_RULE + ".found@4"), AuditTestProject.found(
      project.audit(JavaCore.create(file), AuditTestProject.ruleSet(XPATH_RULE))));
  }

  @Test
  public void aReferenceAfterANestedClassStaysWithTheOuterClass() throws Exception
  {
    // The field b.B later is declared after the nested class Inner, and the test requires the
    // reference to be credited to c.Outer, not Inner.
    IFile outer = project.write("src/c/Outer.java", "package c;\npublic class Outer {\n  static class Inner { }\n  b.B later;\n}\n");
    DependencyAnalysis analysis = new DependencyAnalysis("nested", new IJavaElement[] { JavaCore.create(outer) }, false);
    Job.getJobManager().join("dependencyJobsFamily", null);
    Map<String, TypeInformation> types = new HashMap<String, TypeInformation>();
    for (TypeInformation type : analysis.getTypeInformation())
      types.put(type.getName(), type);
    // The key set as the message lists the type names that were found if the lookup fails.
    assertTrue(types.keySet().toString(), types.get("c.Outer").hasReferenceTo(types.get("b.B")));
  }
}
