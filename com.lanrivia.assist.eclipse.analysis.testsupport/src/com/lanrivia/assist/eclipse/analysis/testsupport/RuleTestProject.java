/*
 * Makes a fresh Java project in the test workspace, with a src source folder, the default JRE and
 * bin as the output folder. Tests write sources into it and audit a project, folder or file with
 * an item set in which only chosen rules are enabled. The audit goes through the audit manager to
 * plan the analyses and the audit engine to run them synchronously. It returns either the raw
 * violations or their identifier@line strings.
 */
package com.lanrivia.assist.eclipse.analysis.testsupport;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * A Java project in the test workspace, audited through the audit manager and engine with a rule
 * set in which only the given rules (found in the extension registry) are enabled. Shared by the
 * test fragments of the audit rule packs.
 */
public class RuleTestProject
{
  /**
   * Handle of the workspace project, passed as the audit target by the tests.
   */
  public final IProject project;

  /**
   * Any project already present under the name is deleted with its contents first, so every run
   * starts from an empty project. The Java nature is set before the classpath is written.
   */
  public RuleTestProject(String name) throws Exception
  {
    project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    if (project.exists()) project.delete(true, true, null);
    project.create(null);
    project.open(null);
    IProjectDescription description = project.getDescription();
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    project.getFolder("src").create(true, true, null);
    JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
      JavaCore.newSourceEntry(project.getFullPath().append("src")), JavaRuntime.getDefaultJREContainerEntry() },
      project.getFullPath().append("bin"), null);
  }

  /**
   * Parent folders are made first, since creating the file needs them. For src/p/A.java the full
   * path has four segments, so the loop runs for one and two, making src and then src/p.
   */
  public IFile write(String path, String text) throws Exception
  {
    IFile file = project.getFile(path);
    for (int i = 1; i < file.getFullPath().segmentCount() - 1; i++)
    {
      IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
      if (!folder.exists()) folder.create(true, true, null);
    }
    ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    // An existing file is overwritten with the new text; forced, without keeping local history.
    if (file.exists()) file.setContents(in, true, false, null);
    else file.create(in, true, null);
    return file;
  }

  /**
   * Starts from the manager's empty set, so only the ids passed in end up enabled.
   */
  public static AnalysisItemSet ruleSet(String... ruleIds)
  {
    AnalysisItemSet set = AuditManager.getInstance().createEmptyAnalysisItemSet("test");
    for (String id : ruleIds)
      set.getAnalysisItem(id).setEnabled(true);
    return set;
  }

  /**
   * Plans analyses for the one target with the manager's manual resource filter and runs them
   * without progress reporting. The engine's generic result is cast to a violation set.
   */
  public AuditViolation[] violations(Object target, AnalysisItemSet set)
  {
    AuditManager manager = AuditManager.getInstance();
    AnalysisSpecification[] analyses = manager.createAnalyses(new Object[] { target }, set,
      manager.getManualResourceFilter(), true);
    return ((AuditViolationSet) AuditEngine.getInstance().performAnalysis("test", analyses,
      new NullProgressMonitor())).getViolations();
  }

  /** "id@line" of each violation found when the target is audited with the rule set. */
  public List<String> audit(Object target, AnalysisItemSet set)
  {
    List<String> result = new ArrayList<String>();
    // Entries appear in the order the engine returned the violations, which list comparisons in
    // the tests depend on.
    for (AuditViolation violation : violations(target, set))
      result.add(violation.getIdentifier() + "@" + violation.getLineNumber());
    return result;
  }
}
