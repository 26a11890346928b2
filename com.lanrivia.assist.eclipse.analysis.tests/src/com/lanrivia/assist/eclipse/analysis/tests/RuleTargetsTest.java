/*
 * Each test writes a few small sources into a fresh workspace project, audits the project with
 * only the named rules enabled, and compares the identifier@line entries found with the expected
 * ones. The cases check that a rule reports the class, nested type or call it targets and passes
 * over look-alikes next to it. One case instead reads the replacement range that a violation
 * carries for its fix and checks it covers only the offending method.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Rules that must pick the right classes and calls, and a fix that must delete only the method
 * the rule named.
 */
public class RuleTargetsTest
{
  /**
   * Rules are enabled by identifiers with this prefix; some rules also report violations under it.
   */
  private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";
  /**
   * Other rules report their violations under this prefix, so the expected identifier does not
   * always start the same way as the rule id that was enabled.
   */
  private static final String FOUND = "com.lanrivia.assist.eclipse.analysis.";

  @Test
  public void junitChecksAuditOnlyTestCasesAndReflectionCallsOnGenericClassAreFound() throws Exception
  {
    AuditTestProject project = new AuditTestProject("ruletargets");
    // A stub TestCase in the project lets ATest resolve its superclass without a JUnit library on
    // the classpath.
    project.write("src/junit/framework/TestCase.java",
        "package junit.framework;\n"
      + "public abstract class TestCase { }\n");
    // Plain declares the same setup method but does not extend TestCase, so the JUnit rule must
    // pass over it.
    project.write("src/p/Plain.java",
        "package p;\n"
      + "public class Plain {\n"
      + "  int count;\n"
      + "  public void setup() { }\n"
      + "}\n");
    // The setup method is on the third line and the getMethod call on a Class literal on the
    // fourth; the two expected entries match these lines.
    project.write("src/p/ATest.java",
        "package p;\n"
      + "public class ATest extends junit.framework.TestCase {\n"
      + "  public void setup() { }\n"
      + "  Object find() throws Exception { return String.class.getMethod(\"length\"); }\n"
      + "}\n");
    // Comparing sets ignores the order in which the two rules report.
    assertEquals(new HashSet<String>(Arrays.asList(FOUND + "jUnitChecks.methodMisspelled@3", FOUND + "reflectionMethodUsage.avoid@4")),
      new HashSet<String>(AuditTestProject.found(project.audit(project.project,
        AuditTestProject.ruleSet(AUDIT + "jUnitChecks", AUDIT + "reflectionMethodUsage")))));
  }

  @Test
  public void overridingPrivateMethodFixDeletesTheMethodOnly() throws Exception
  {
    AuditTestProject project = new AuditTestProject("overridingprivate");
    // Base's close is private, so Sub's close declares a new method rather than overriding one;
    // this is the single case the rule should report.
    String text = "package p;\n"
      + "class Base { private void close() { } }\n"
      + "class Sub extends Base { void close() { } }\n";
    project.write("src/p/Sub.java", text);
    AuditViolationSet violations = project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "overridingPrivateMethod"));
    assertEquals(1, violations.getViolations().length);
    AuditViolation violation = violations.getViolations()[0];
    // Offsets into the source text that the fix would replace, read from the violation's
    // resolution parameters.
    int start = ((Integer) ((AuditViolationImpl) violation).getResolutionParameter("replacementStart")).intValue();
    int end = ((Integer) ((AuditViolationImpl) violation).getResolutionParameter("replacementEnd")).intValue();
    // The end offset is inclusive, hence the plus one. The range must cover Sub's method
    // declaration and nothing else on the line, such as the class header or closing brace.
    assertEquals("void close() { }", text.substring(start, end + 1));
  }

  @Test
  public void caughtExceptionsAndSuperConstructorCallsAreTracedToTheirUse() throws Exception
  {
    AuditTestProject project = new AuditTestProject("usetargets");
    // The IllegalStateException handler throws an IOException that read declares, and the
    // Exception handler passes e to keep. The private Base constructor is used by super(1), so the
    // unused-method rule must find nothing.
    project.write("src/p/Uses.java",
        "package p;\n"
      + "import java.io.IOException;\n"
      + "public class Uses {\n"
      + "  void keep(Object o) { }\n"
      + "  void read() throws IOException {\n"
      + "    try { keep(null); } catch (IllegalStateException e) { throw new IOException(); } catch (Exception e) { keep(e); }\n"
      + "  }\n"
      + "  static class Base { private Base(int x) { } }\n"
      + "  static class Sub extends Base { Sub() { super(1); } }\n"
      + "}\n");
    // Of the three rules, only the exception-logging rule reports anything, and only once, on the
    // line holding both catch clauses.
    assertEquals(Arrays.asList(AUDIT + "logExceptions.notLogged@6"),
      AuditTestProject.found(project.audit(project.project,
        AuditTestProject.ruleSet(AUDIT + "logExceptions", AUDIT + "unnecessaryExceptions", AUDIT + "unusedMethod"))));
  }

  @Test
  public void callsInForEachLoopsCatchBlocksConcurrentMapsAndTaggedAppendsAreFound() throws Exception
  {
    AuditTestProject project = new AuditTestProject("calltargets");
    // Each of the four statements in run is meant for one rule. There is a synchronized call in a
    // for-each loop, a parseInt inside a NumberFormatException handler, an int array used as a key
    // in a ConcurrentHashMap, and a concatenation passed to append on a line carrying a NON-NLS
    // tag.
    project.write("src/p/Calls.java",
        "package p;\n"
      + "import java.util.List;\n"
      + "import java.util.concurrent.ConcurrentHashMap;\n"
      + "public class Calls {\n"
      + "  synchronized void touch(String s) { }\n"
      + "  void run(List<String> names, ConcurrentHashMap<Object, String> map, StringBuilder sb, String s) {\n"
      + "    for (String name : names) touch(name);\n"
      + "    try { touch(s); } catch (NumberFormatException e) { Integer.parseInt(s); }\n"
      + "    map.put(new int[1], s);\n"
      + "    sb.append(\"a\" + s); //$NON-NLS-1$\n"
      + "  }\n"
      + "}\n");
    // One entry per rule, each on the line of its own statement, from the seventh through the
    // tenth.
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "invokeSynchronizedMethodInLoop.invoked@7",
        AUDIT + "handleNumericParsingErrors.unhandled@8", AUDIT + "improperCalculationOfArrayHashCode.willBeInvoked@9",
        AUDIT + "concatenationInAppend.concatenation@10")),
      new HashSet<String>(AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(
        AUDIT + "invokeSynchronizedMethodInLoop", AUDIT + "handleNumericParsingErrors",
        AUDIT + "improperCalculationOfArrayHashCode", AUDIT + "concatenationInAppend")))));
  }

  @Test
  public void nestedTypesAreAuditedAsTheirOwnTypes() throws Exception
  {
    AuditTestProject project = new AuditTestProject("nestedtypes");
    // Three nested types declare writeObject or sit in a declaration that could look package
    // scoped. The anonymous Serializable class and the class inside the interface must not be
    // reported; only Plain should be.
    project.write("src/p/Holder.java",
        "package p;\n"
      + "public class Holder {\n"
      + "  public Object keep = new java.io.Serializable() {\n"
      + "    private void writeObject(java.io.ObjectOutputStream out) { }\n"
      + "  };\n"
      + "  public interface Shape { class Circle { } }\n"
      + "  class Plain { private void writeObject(java.io.ObjectOutputStream out) { } }\n"
      + "}\n");
    // Both entries are on Plain's line: it is a package-scope inner class, and it declares
    // writeObject without being serializable.
    assertEquals(new HashSet<String>(Arrays.asList(FOUND + "avoidPackageScopeAuditRule.innerClassWithPackageScope@7",
        FOUND + "nonserializableClassDeclaresReadObjectOrWriteObject.soloWriteObject@7")),
      new HashSet<String>(AuditTestProject.found(project.audit(project.project,
        AuditTestProject.ruleSet(AUDIT + "readOrWriteObjectInNonserializableClass", AUDIT + "avoidPackageScope")))));
  }

  @Test
  public void enumsAndAnnotationsInAnInterfaceAreNotPackageScope() throws Exception
  {
    AuditTestProject project = new AuditTestProject("interfacetypes");
    // Members of an interface are implicitly public, so Kind, Marker and Box are not package
    // scope. Lid is declared in the class Box, not in the interface, so it is.
    project.write("src/p/Shapes.java",
        "package p;\n"
      + "public interface Shapes {\n"
      + "  enum Kind { ROUND }\n"
      + "  @interface Marker { }\n"
      + "  class Box { enum Lid { ON } }\n"
      + "}\n");
    // The single entry is for Lid on the fifth line.
    assertEquals(Arrays.asList(FOUND + "avoidPackageScopeAuditRule.innerClassWithPackageScope@5"),
      AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(AUDIT + "avoidPackageScope"))));
  }

  @Test
  public void aClassWhoseNestedClassUsesTheOuterInstanceIsNotReportedAsStatic() throws Exception
  {
    AuditTestProject project = new AuditTestProject("statictargets");
    // Inner reads the outer field x through Middle, so Middle needs an Outer instance and must not
    // be reported. Circle, declared in an interface, is implicitly static. Free uses nothing from
    // Outer and is the one expected.
    project.write("src/p/Outer.java",
        "package p;\n"
      + "public class Outer {\n"
      + "  int x;\n"
      + "  class Middle { class Inner { int f() { return x; } } }\n"
      + "  interface Shape { class Circle { } }\n"
      + "  class Free { }\n"
      + "}\n");
    assertEquals(Arrays.asList(FOUND + "audit.rule.effectivejava.favorStaticMemberClassesOverNonStatic.nonStaticMemberClass@6"),
      AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(AUDIT + "favorStaticMemberClassesOverNonStatic"))));
  }
}
