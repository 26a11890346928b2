/*
 * JUnit tests for the pattern support that run inside a workbench. Several tests build a Java
 * project with createProject, write source files with write, and realize strategy descriptors into
 * it, either from the registered audit rule pattern or from XML parsed by realize. They then check
 * the text of the resulting file. Other tests evaluate scripts and templates against
 * BasicEvaluationContext bindings, parse nested type names, and drive PatternWizard and
 * HierarchicalTypeListVariableEditor directly. No test deletes its project, and IProject.create
 * fails on a project that already exists, so each test uses its own project name.
 */
package com.lanrivia.assist.eclipse.pattern.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.pattern.core.PatternManager;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.DescriptorParser;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.AggregateType;
import com.lanrivia.assist.eclipse.pattern.script.BasicEvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.ListType;
import com.lanrivia.assist.eclipse.pattern.script.ScriptParser;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.strategy.DefaultStrategy;
import com.lanrivia.assist.eclipse.pattern.template.EclipseTemplateParser;
import com.lanrivia.assist.eclipse.pattern.ui.HierarchicalTypeListVariableEditor;
import com.lanrivia.assist.eclipse.pattern.wizard.PatternWizard;
import com.lanrivia.jlib.xml.XMLDocument;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class PatternTest {

  /** The audit rule strategy registered in plugin.xml writes a rule class into the project. */
  @Test
  public void auditRuleStrategyCreatesRuleClass() throws Exception {
    // Looks up the strategy through the pattern and strategy ids; the cast expects a
    // DefaultStrategy.
    DefaultStrategy strategy = (DefaultStrategy) PatternManager.getInstance()
        .getPattern("com.lanrivia.assist.eclipse.pattern.auditRulePattern")
        .getStrategy("com.lanrivia.assist.eclipse.pattern.auditRulePattern.auditRule");
    assertEquals(1, strategy.getPages().length);
    IJavaProject project = createProject("PatternProject");
    Map bindings = new HashMap();
    // Binding keys are the variable names the strategy's templates use; each value carries its
    // script type.
    bindings.put("package", new TypedValue(TypeManager.PACKAGE_TYPE, "rules"));
    bindings.put("className", new TypedValue(TypeManager.STRING_TYPE, "MyRule"));
    RealizationContext context = new RealizationContext(bindings);
    // Set before realizing so the descriptors have a monitor to report to.
    context.setProgressMonitor(new NullProgressMonitor());
    TopLevelDescriptor[] descriptors = strategy.getTopLevelDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      descriptors[i].realizeIn(project, context);
    }
    IFile file = project.getProject().getFile("src/rules/MyRule.java");
    assertTrue(file.exists());
    // Reads the whole file and decodes it with the platform default charset; each assertion passes
    // the source as its message, so a failure shows the generated text.
    String source = new String(file.getContents().readAllBytes());
    assertTrue(source, source.contains("package rules;"));
    assertTrue(source, source.contains("class MyRule extends CompilationUnitAuditRule"));
    assertTrue(source, source.contains("Analyzer createAnalyzer(AnalysisContext context)"));
    assertTrue(source, source.contains("import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;"));
  }

  @Test
  public void scriptsFollowOperatorRules() throws Exception {
    Map bindings = new HashMap();
    bindings.put("name", new TypedValue(TypeManager.STRING_TYPE, "big world"));
    bindings.put("flag", new TypedValue(TypeManager.BOOLEAN_TYPE, Boolean.FALSE));
    BasicEvaluationContext context = new BasicEvaluationContext(bindings);
    // name equals "big world", so the true branch runs: asUpperCamelCase gives BigWorld and + "!"
    // gives BigWorld!.
    assertEquals("BigWorld!", eval("name == \"big world\" ? name.asUpperCamelCase + \"!\" : \"no\"", context));
    // With flag false, !flag is true and name != "x" is true, so the && is true and the trailing
    // || flag keeps it true.
    assertEquals("true", eval("!flag && name != \"x\" || flag", context));
    // With flag false, name.isEmpty is false, so !name.isEmpty is true; comparing that with flag
    // gives false, and false || false gives false.
    assertEquals("false", eval("flag || !name.isEmpty == flag", context));
    // Only the variable name is reported, not the property plural applied to it.
    assertEquals("[name]", ScriptParser.parseScript("name.plural").getReferencedVariableNames().toString());
    // Two adjacent identifiers do not parse; parseScript returns null rather than throwing.
    assertNull(ScriptParser.parseScript("name name"));
  }

  @Test
  public void templatesSubstituteScripts() {
    Map bindings = new HashMap();
    bindings.put("className", new TypedValue(TypeManager.STRING_TYPE, "myRule"));
    // ${...} is evaluated, so myRule becomes MyRule through withInitialUppercase, and $$ writes a
    // single literal $.
    assertEquals("class MyRule costs $5",
        EclipseTemplateParser.parseTemplate("class ${className.withInitialUppercase} costs $$5")
            .generateSource(new BasicEvaluationContext(bindings)));
  }

  @Test
  public void unclosedScriptStaysText() {
    // An unclosed ${ is copied out as plain text; the empty bindings mean price is never looked
    // up.
    assertEquals("costs ${price", EclipseTemplateParser.parseTemplate("costs ${price")
        .generateSource(new BasicEvaluationContext(new HashMap())));
  }

  @Test
  public void tableTypesNest() throws Exception {
    // A list whose elements are table rows with a string field, name, and a field holding a list
    // of types, types.
    ListType list = (ListType) TypeManager.getType("list(table(name:string,types:list(type)))");
    AggregateType row = (AggregateType) list.getElementType();
    assertTrue(row.definesField("types"));
    // The row value is an array in field order: "n" for name and a one-element array for types, so
    // the types field has type list(type) and size 1.
    TypedValue types = row.getField("types", new Object[] {"n", new Object[] {"java.lang.String"}});
    assertEquals("list(type)", types.getType().getName());
    assertEquals(1, ((Integer) types.getField("size").getValue()).intValue());
    // A table field without a type is rejected, and getType returns null.
    assertNull(TypeManager.getType("table(name)"));
  }

  /** An interface merged into an existing class whose brace follows the name goes after the whole name. */
  @Test
  public void mergedInterfaceFollowsClassName() throws Exception {
    // Foo is written with its brace right after the name ("Foo{"), so the implements clause has to
    // go after the whole name and not split it.
    IJavaProject project = createProject("MergeProject");
    write(project, "src/p/Marker.java", "package p;\n\npublic interface Marker {\n}\n");
    write(project, "src/p/Foo.java", "package p;\n\npublic class Foo{\n}\n");
    String source = realize(project, "<strategy><compilationUnit package=\"p\" name=\"Foo\">"
        + "<class name=\"Foo\" implements=\"Marker\"/></compilationUnit></strategy>", "src/p/Foo.java");
    assertTrue(source, source.contains("class Foo implements Marker"));
  }

  /** An exception merged into an existing method whose brace follows the parameters goes after them. */
  @Test
  public void mergedExceptionFollowsParameterList() throws Exception {
    IJavaProject project = createProject("ThrowsProject");
    // The brace of run follows the parameter list with no space.
    write(project, "src/p/Foo.java", "package p;\n\npublic class Foo {\n  void run(){\n  }\n}\n");
    String source = realize(project, "<strategy><compilationUnit package=\"p\" name=\"Foo\"><class name=\"Foo\">"
        + "<method name=\"run\" returnType=\"void\"><throws type=\"Exception\"/></method>"
        + "</class></compilationUnit></strategy>", "src/p/Foo.java");
    assertTrue(source, source.contains("run() throws Exception"));
  }

  /** A modifier merged into an existing field is written to the file. */
  @Test
  public void mergedModifierIsSaved() throws Exception {
    IJavaProject project = createProject("ModifierProject");
    write(project, "src/p/Foo.java", "package p;\n\npublic class Foo {\n  int count;\n}\n");
    String source = realize(project, "<strategy><compilationUnit package=\"p\" name=\"Foo\"><class name=\"Foo\">"
        + "<field name=\"count\" type=\"int\" modifiers=\"static\"/></class></compilationUnit></strategy>",
        "src/p/Foo.java");
    assertTrue(source, source.contains("static int count;"));
  }

  /** A new subclass gets a public stub for a protected abstract method of its superclass. */
  @Test
  public void stubOfProtectedAbstractMethodIsPublic() throws Exception {
    IJavaProject project = createProject("StubProject");
    // Base declares work as protected abstract; the test checks that the generated Impl stub is
    // public.
    write(project, "src/p/Base.java",
        "package p;\n\npublic abstract class Base {\n  protected abstract void work();\n}\n");
    String source = realize(project, "<strategy><compilationUnit package=\"p\" name=\"Impl\">"
        + "<class name=\"Impl\" modifiers=\"public\" extends=\"Base\"/></compilationUnit></strategy>",
        "src/p/Impl.java");
    assertTrue(source, source.contains("public void work()"));
  }

  /** A wizard opened on a selected Java file offers the type that file declares. */
  @Test
  public void wizardTakesTheTypeOfASelectedJavaFile() throws Exception {
    IJavaProject project = createProject("WizardProject");
    write(project, "src/p/Foo.java", "package p;\n\npublic class Foo {\n}\n");
    // Anonymous subclass only to supply performFinish; init gets a null workbench and a selection
    // holding the IFile.
    PatternWizard wizard = new PatternWizard() {
      public boolean performFinish() {
        return true;
      }
    };
    wizard.init(null, new StructuredSelection(project.getProject().getFile("src/p/Foo.java")));
    // The selected file resolves to the type it declares, p.Foo.
    assertEquals("p.Foo", wizard.getType().getFullyQualifiedName());
  }

  /** A checked binary type is rejected as read-only also when the list may be empty. */
  @Test
  public void checkedBinaryTypeIsInvalidWhenEmptyListAllowed() throws Exception {
    IJavaProject project = createProject("HierarchyProject");
    // Replaces the classpath with the JRE container alone, so java.lang.Number resolves as a
    // binary type from the JRE; the src entry from createProject is dropped.
    project.setRawClasspath(new IClasspathEntry[] {
        JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))},
        project.getProject().getFullPath().append("bin"), null);
    Shell shell = new Shell();
    try {
      final Tree tree = new Tree(shell, SWT.CHECK);
      // The instance initializer puts the test's check tree into the editor's hierarchyTree field,
      // which is where validate reads the items from.
      HierarchicalTypeListVariableEditor editor = new HierarchicalTypeListVariableEditor() {{ hierarchyTree = tree; }};
      // Allowing an empty list means the rejection can only come from the checked binary type.
      editor.setEmptyAllowed(true);
      TreeItem item = new TreeItem(tree, SWT.NONE);
      item.setData(project.findType("java.lang.Number"));
      item.setChecked(true);
      assertFalse(editor.validate().isValid());
    } finally {
      // Disposing the shell in finally frees the widgets even when the assertion fails.
      shell.dispose();
    }
  }

  private static String eval(String script, BasicEvaluationContext context) throws Exception {
    // parseScript returns null for input that does not parse, so an invalid script fails here with
    // NullPointerException.
    return ScriptParser.parseScript(script).evaluate(context).toString();
  }

  private static void write(IJavaProject project, String path, String source) throws Exception {
    IFile file = project.getProject().getFile(path);
    // Creates only the immediate parent folder; the callers use src/p/..., where src already
    // exists from createProject.
    if (!file.getParent().exists()) {
      ((IFolder) file.getParent()).create(true, true, null);
    }
    // Encodes with the platform default charset; create fails if the file already exists.
    file.create(new ByteArrayInputStream(source.getBytes()), true, null);
  }

  private static String realize(IJavaProject project, String strategy, String path) throws Exception {
    RealizationContext context = new RealizationContext(new HashMap());
    context.setProgressMonitor(new NullProgressMonitor());
    // The XML's primary element is the strategy element, and its children become the top-level
    // descriptors. The bindings are empty because these strategies use literal names only.
    TopLevelDescriptor[] descriptors =
        new DescriptorParser().parseDescriptors(XMLDocument.fromSource(strategy).getPrimaryElement());
    for (int i = 0; i < descriptors.length; i++) {
      descriptors[i].realizeIn(project, context);
    }
    // Read after every descriptor is realized, so it reflects all merges.
    return new String(project.getProject().getFile(path).getContents().readAllBytes());
  }

  static IJavaProject createProject(String name) throws Exception {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    project.create(null);
    project.open(null);
    IProjectDescription description = project.getDescription();
    // The Java nature is set before JavaCore.create, so the handle refers to a Java project.
    description.setNatureIds(new String[] {JavaCore.NATURE_ID});
    project.setDescription(description, null);
    project.getFolder("src").create(true, true, null);
    IJavaProject javaProject = JavaCore.create(project);
    // The classpath holds only the src folder, with no JRE, and output goes to bin.
    javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(project.getFullPath().append("src"))},
        project.getFullPath().append("bin"), null);
    return javaProject;
  }
}
