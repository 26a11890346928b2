/*
 * Exercises Javadoc repair four ways: through the compare editor input, through the cleanup
 * processor, with a single tag edit, and through the commit levels of a buffered resource node.
 * Each test makes its units with createUnit, which builds a Java project on first use and reuses
 * it by name. Repair results are read from disk after a commit, or unsaved from a proxy through
 * repair. Tests that change the shared Javadoc preferences restore them in finally.
 */
package com.lanrivia.assist.eclipse.javadoc.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.javadoc.action.JavadocCleanupProcessor;
import com.lanrivia.assist.eclipse.javadoc.compare.BufferedResourceNode;
import com.lanrivia.assist.eclipse.javadoc.compare.ICommitable;
import com.lanrivia.assist.eclipse.javadoc.compare.JavadocCompareInput;
import com.lanrivia.assist.eclipse.javadoc.core.CompilationUnitProxy;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.edit.ModifyTag;

import java.io.ByteArrayInputStream;

import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class JavadocRepairTest {

  /** Repair of a unit without comments, previewed and then saved as the compare editor does. */
  @Test
  public void repairAddsParamAndReturnTags() throws Exception {
    // A method with two parameters and no Javadoc gives the repair a tag to add for each parameter
    // and one for the return value.
    ICompilationUnit unit = createUnit("JavadocA", "A", "package p;\npublic class A {\n"
        + "  public int add(int a, int b) {\n    return a + b;\n  }\n}\n");
    JavadocPreferences preferences = CodeProCorePlugin.getDefault().getJavaDocPreferences();
    JavadocCompareInput input = new JavadocCompareInput(preferences, new IJavaElement[] {unit});
    // prepareInput runs the repair and returns the diff tree; isSaveNeeded being true shows that
    // the repair changed something.
    IDiffContainer root = (IDiffContainer) input.prepareInput(new NullProgressMonitor());
    assertNotNull(root);
    assertTrue(input.isSaveNeeded());
    ((ICommitable) root).commit(new NullProgressMonitor(), ICommitable.DIRTY_AUTOMATIC);
    // After the automatic-level commit the file is read back from the workspace, so this checks
    // what was written.
    String source = contents((IFile) unit.getResource());
    assertTrue(source, source.contains("@param a"));
    assertTrue(source, source.contains("@param b"));
    assertTrue(source, source.contains("@return"));
    // The added tags must sit in a comment placed before the method, not after it.
    assertTrue(source, source.indexOf("@param a") < source.indexOf("public int add"));
  }

  /** A repair saved from the compare editor keeps the file's own encoding. */
  @Test
  public void repairKeepsFileCharset() throws Exception {
    // The unit starts as a stub; its contents are replaced once the charset is set, so the bytes
    // on disk are ISO-8859-1.
    ICompilationUnit unit = createUnit("JavadocG", "G", "package p;\n");
    IFile file = (IFile) unit.getResource();
    file.setCharset("ISO-8859-1", null);
    String source = "package p;\n/** Caf\u00e9. */\npublic class G {\n  public void m(int a) {\n  }\n}\n";
    file.setContents(new ByteArrayInputStream(source.getBytes("ISO-8859-1")), true, false, null);
    JavadocCompareInput input = new JavadocCompareInput(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
        new IJavaElement[] {unit});
    IDiffContainer root = (IDiffContainer) input.prepareInput(new NullProgressMonitor());
    ((ICommitable) root).commit(new NullProgressMonitor(), ICommitable.DIRTY_AUTOMATIC);
    // Reading with the same charset the file was written in; a save in a different encoding would
    // alter the é and fail the last assertion.
    String saved = new String(file.getContents().readAllBytes(), "ISO-8859-1");
    assertTrue(saved, saved.contains("@param a"));
    assertTrue(saved, saved.contains("Caf\u00e9"));
  }

  @Test
  public void overridingMethodsAreLeftWhenIgnored() throws Exception {
    // B is in the same project and package, so C.m overrides the documented B.m.
    createUnit("JavadocB", "B", "package p;\n/** B. */\npublic class B {\n  /** M.\n   * @param x the x\n   */\n  public void m(int x) {\n  }\n}\n");
    ICompilationUnit unit = createUnit("JavadocB", "C", "package p;\n/** C. */\npublic class C extends B {\n  public void m(int x) {\n  }\n}\n");
    JavadocPreferences preferences = CodeProCorePlugin.getDefault().getJavaDocPreferences();
    // The preference is shared workspace state, so its old value is kept and restored in finally.
    boolean ignore = preferences.getIgnoreOverridingMethods();
    try {
      preferences.setIgnoreOverridingMethods(true);
      // With overriding methods ignored, C.m is left alone; with them not ignored, the repair adds
      // @param x.
      assertFalse(repair(preferences, unit).contains("@param x"));
      preferences.setIgnoreOverridingMethods(false);
      assertTrue(repair(preferences, unit).contains("@param x"));
    } finally {
      preferences.setIgnoreOverridingMethods(ignore);
    }
  }

  /** A tag of the same rank as an added one (@deprecated and the first @param) is kept. */
  @Test
  public void repairKeepsTagsOfEqualRank() throws Exception {
    // The method already has @deprecated and is missing @param gold. The test checks that the new
    // tag is added and the existing one stays.
    ICompilationUnit unit = createUnit("JavadocE", "E", "package p;\n/** E. */\npublic class E {\n"
        + "  /**\n   * @deprecated\n   */\n  public void store(int gold) {\n  }\n}\n");
    String source = repair(CodeProCorePlugin.getDefault().getJavaDocPreferences(), unit);
    assertTrue(source, source.contains("@param gold"));
    assertTrue(source, source.contains("@deprecated"));
  }

  /** Moved tags come out one to a line, in rank order, and a second repair finds nothing to change. */
  @Test
  public void repairPutsMovedTagsOnTheirOwnLines() throws Exception {
    // The expected result: one tag to a line in rank order, with @return first, then @throws, then
    // @see.
    String comment = "\t/**\n\t * Counts.\n\t * @return the count\n\t * @throws IOException if unread\n"
        + "\t * @throws InterruptedException if stopped\n\t * @see java.nio.file.Path\n\t * @see java.io.File\n\t */\n";
    // shuffled moves @return down between the two @see lines, so the repair has to move it back
    // up.
    String shuffled = comment.replace("\t * @return the count\n", "")
        .replace("\t * @see java.io", "\t * @return the count\n\t * @see java.io");
    ICompilationUnit unit = createUnit("JavadocF", "F", "package p;\nimport java.io.IOException;\n/**\n * F.\n */\n"
        + "public class F {\n" + shuffled + "\tpublic int count() throws IOException, InterruptedException {\n"
        + "\t\treturn 0;\n\t}\n}\n");
    JavadocPreferences preferences = CodeProCorePlugin.getDefault().getJavaDocPreferences();
    String source = repair(preferences, unit);
    // The repaired source must hold the expected comment exactly, tabs and line breaks included.
    assertTrue(source, source.contains(comment));
    ((IFile) unit.getResource()).setContents(new ByteArrayInputStream(source.getBytes()), true, false, null);
    // Once the repaired text is saved, a second run yields no proxy, which repair reports as the
    // empty string.
    assertEquals("", repair(preferences, unit));
  }

  /** A modified tag is rewritten where it stands in its comment. */
  @Test
  public void modifyTagReplacesTheTagInPlace() throws Exception {
    ICompilationUnit unit = createUnit("JavadocH", "H", "package p;\n/** H. */\npublic class H {\n"
        + "  /**\n   * Counts.\n   * @return the count\n   */\n  public int count() {\n    return 0;\n  }\n}\n");
    JavadocPreferences preferences = CodeProCorePlugin.getDefault().getJavaDocPreferences();
    // The proxy keeps the edited text in a buffer; finally releases it even when the assertion
    // fails.
    CompilationUnitProxy proxy = new CompilationUnitProxy(unit);
    MethodJavadocInfo info = new MethodJavadocInfo(proxy, unit.getTypes()[0].getMethods()[0]);
    // The only @return tag of count, the only method of H.
    TagInfo tag = info.getTags(preferences, new String[] {"@return"})[0];
    try {
      // Only the tag's own text is replaced; the comment lines around it and their indentation
      // stay as they were.
      new ModifyTag(tag, info, tag.getSource().replace("@return", "@since")).perform(preferences);
      String source = proxy.getModifiedSource();
      assertTrue(source, source.contains("   * Counts.\n   * @since the count\n   */\n  public int count()"));
    } finally {
      proxy.releaseTextBuffer();
    }
  }

  private static String repair(JavadocPreferences preferences, ICompilationUnit unit) {
    // An empty array means nothing needed changing; otherwise the first proxy's modified source is
    // returned without being saved.
    CompilationUnitProxy[] proxies = JavadocCleanupProcessor.cleanUpJavadoc(preferences, new IJavaElement[] {unit});
    return proxies.length == 0 ? "" : proxies[0].getModifiedSource();
  }

  /** With "save only manual changes", the repair alone is not written; an edit by hand is. */
  @Test
  public void onlyManualChangesAreSavedAtManualLevel() throws Exception {
    ICompilationUnit unit = createUnit("JavadocD", "D", "package p;\npublic class D {\n}\n");
    IFile file = (IFile) unit.getResource();
    BufferedResourceNode node = new BufferedResourceNode(file);
    // The first content change counts only as automatic, so the node is dirty at the automatic
    // level but not the manual one.
    node.setContent("automatic".getBytes());
    assertTrue(node.isDirty(ICommitable.DIRTY_AUTOMATIC));
    assertFalse(node.isDirty(ICommitable.DIRTY_MANUAL));
    // A manual-level commit leaves the file unchanged while only automatic changes are pending.
    node.commit(new NullProgressMonitor(), ICommitable.DIRTY_MANUAL);
    assertEquals("package p;\npublic class D {\n}\n", contents(file));
    // The second setContent is expected to count as manual, so the manual-level commit writes it
    // and leaves nothing dirty at the automatic level.
    node.setContent("manual".getBytes());
    node.commit(new NullProgressMonitor(), ICommitable.DIRTY_MANUAL);
    assertEquals("manual", contents(file));
    assertFalse(node.isDirty(ICommitable.DIRTY_AUTOMATIC));
  }

  /**
   * Builds a project on first use with the Java nature, the folders src/p and a classpath of src
   * plus the JRE container, with output to bin. Later calls with the same name reuse it.
   * IFile.create throws when the file already exists, so each unit name can be used only once in a
   * workspace.
   */
  private static ICompilationUnit createUnit(String projectName, String name, String source) throws Exception {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    if (!project.exists()) {
      project.create(null);
      project.open(null);
      IProjectDescription description = project.getDescription();
      description.setNatureIds(new String[] {JavaCore.NATURE_ID});
      project.setDescription(description, null);
      project.getFolder("src").create(true, true, null);
      project.getFolder("src/p").create(true, true, null);
      JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
          JavaCore.newSourceEntry(project.getFullPath().append("src")), JavaCore.newContainerEntry(
              new org.eclipse.core.runtime.Path("org.eclipse.jdt.launching.JRE_CONTAINER"))},
          project.getFullPath().append("bin"), null);
    }
    IFile file = project.getFile("src/p/" + name + ".java");
    file.create(new ByteArrayInputStream(source.getBytes()), true, null);
    return JavaCore.createCompilationUnitFrom(file);
  }

  private static String contents(IFile file) throws Exception {
    // Decodes with the platform default charset, the same one getBytes used when createUnit wrote
    // the files.
    return new String(file.getContents().readAllBytes());
  }
}
