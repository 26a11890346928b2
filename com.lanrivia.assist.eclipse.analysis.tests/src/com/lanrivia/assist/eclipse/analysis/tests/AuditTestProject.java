/*
 * Builds a Java project in the Eclipse test workspace, writes source files into it and runs the
 * audit on a resource or Java element with a rule set. It then turns the violations into "id@line"
 * strings that tests can assert on. Callers construct the project first, then write files, then
 * audit. The static ruleSet, found and withPrefix helpers need no project. The project field is
 * the handle that tests pass back to audit when they want the whole project checked.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * A Java project in the test workspace, audited through the audit manager and engine with a rule
 * set in which only the given rules are enabled.
 */
class AuditTestProject
{
  /**
   * Handle of the workspace project; tests pass it to audit to cover every file written so far.
   */
  final IProject project;

  AuditTestProject(String name) throws Exception
  {
    project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    // A project left with the same name is deleted together with its content, so each project
    // starts with no files from an earlier run.
    if (project.exists()) project.delete(true, true, null);
    project.create(null);
    project.open(null);
    IProjectDescription description = project.getDescription();
    // Setting the Java nature before JavaCore.create makes the project one that JDT, and so the
    // audit, treat as Java.
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    IJavaProject javaProject = JavaCore.create(project);
    IFolder src = project.getFolder("src");
    src.create(true, true, null);
    src.getFolder("p").create(true, true, null);
    // The classpath holds only src and the default JRE container, with output in bin;
    // GeneralRulesTest expects neither entry to be reported as unnecessary.
    javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
      JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
  }

  IFile write(String path, String text) throws Exception
  {
    IFile file = project.getFile(path);
    // Creates each missing folder between the first level under the project and the file. For
    // project x and "src/p/A.java" the full path /x/src/p/A.java has 4 segments, so only i = 2
    // runs, giving src/p; src itself is never created here and must already exist.
    for (int i = 2; i < file.getFullPath().segmentCount() - 1; i++) {
      IFolder folder = project.getFolder(file.getFullPath().uptoSegment(i + 1).removeFirstSegments(1));
      if (!folder.exists()) folder.create(true, true, null);
    }
    ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    // Writing an existing path replaces its contents without keeping history, so a test can
    // rewrite a file that the shared project already holds.
    if (file.exists()) file.setContents(in, true, false, null);
    else file.create(in, true, null);
    return file;
  }

  /**
   * Enables each given id on a new set named "test"; called with no ids, the set is returned as
   * created, which EngineMergeParameterTest uses to reach a stored rule item.
   */
  static AnalysisItemSet ruleSet(String... ruleIds)
  {
    AuditManager manager = AuditManager.getInstance();
    AnalysisItemSet set = manager.createEmptyAnalysisItemSet("test");
    for (String id : ruleIds)
      set.getAnalysisItem(id).setEnabled(true);
    return set;
  }

  AuditViolationSet audit(Object target, AnalysisItemSet set)
  {
    AuditManager manager = AuditManager.getInstance();
    // The single target, a project, file or Java element, goes in a one-element array with the
    // manual resource filter.
    AnalysisSpecification[] analyses = manager.createAnalyses(new Object[] { target }, set,
      manager.getManualResourceFilter(), true);
    return (AuditViolationSet) AuditEngine.getInstance().performAnalysis("test", analyses,
      new NullProgressMonitor());
  }

  /** "id@line" of each violation, in the order the set holds them. */
  static List<String> found(AuditViolationSet violations)
  {
    // Keeps the set's order, so tests that compare lists rely on that order and tests that don't
    // care wrap the result in a set.
    List<String> result = new ArrayList<String>();
    for (AuditViolation violation : violations.getViolations())
      result.add(violation.getIdentifier() + "@" + violation.getLineNumber());
    return result;
  }

  /** The distinct entries of found that start with prefix. */
  static Set<String> withPrefix(List<String> found, String prefix)
  {
    // The HashSet drops repeats, so two identical "id@line" entries count as one and a test cannot
    // see that a violation was reported twice.
    Set<String> result = new HashSet<String>();
    for (String each : found)
      if (each.startsWith(prefix))
        result.add(each);
    return result;
  }
}
