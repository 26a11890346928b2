/*
 * Checks the tainted-data rules: a value from the request's getParameter must be reported where it
 * reaches a query call, whether it flows through a local variable, a string operation, a parameter
 * or a constructor and toString. Constant queries and methods that return constants must not be
 * reported. The shared project is written once for the class. One test lowers the rule's caller
 * limit through the set's preference store, and one writes a separate project to pair the SQL rule
 * with the resource rule.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tainted-source rules follow data from a source call to a sink call through variables,
 * parameters and return values.
 */
public class TaintedSourceTest
{
  /**
   * Identifier of the SQL injection rule, also used as the prefix of its violation ids and its
   * preference keys.
   */
  private static final String SQL = "com.lanrivia.assist.eclipse.audit.sqlInjection";

  /**
   * Written once before all tests; the tests only audit it, each with its own rule set.
   */
  private static AuditTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new AuditTestProject("tainted");
    // A stub of the servlet interface, so getParameter resolves to a known source method without a
    // servlet library.
    project.write("src/javax/servlet/ServletRequest.java",
        "package javax.servlet;\n"
      + "public interface ServletRequest { String getParameter(String name); }\n");
    // The concatenated query on the seventh line is tainted, and the constant query after it is
    // not. The trimmed parameter passed to run reaches execute on the fifteenth line through
    // append and toString. The query method returns a constant, so the execute call on the tenth
    // line is clean.
    project.write("src/p/Dao.java",
        "package p;\n"
      + "import java.sql.Statement;\n"
      + "import javax.servlet.ServletRequest;\n"
      + "public class Dao {\n"
      + "  void find(ServletRequest request, Statement statement) throws Exception {\n"
      + "    String name = request.getParameter(\"name\");\n"
      + "    statement.executeQuery(\"select * from t where n = '\" + name + \"'\");\n"
      + "    statement.executeQuery(\"select * from t\");\n"
      + "    run(statement, request.getParameter(\"id\").trim());\n"
      + "    statement.execute(query());\n"
      + "  }\n"
      + "  private void run(Statement statement, String id) throws Exception {\n"
      + "    StringBuilder query = new StringBuilder(\"delete from t where id = \");\n"
      + "    query.append(id);\n"
      + "    statement.execute(query.toString());\n"
      + "  }\n"
      + "  private String query() { return \"select 1\"; }\n"
      + "}\n");
  }

  @Test
  public void requestParameterReachingAQueryIsReported()
  {
    AnalysisItemSet set = AuditTestProject.ruleSet(SQL);
    // A list, not a set, so the order of the two entries matters as well as their content.
    assertEquals(Arrays.asList(SQL + ".injection@7", SQL + ".injection@15"),
      AuditTestProject.found(project.audit(project.project, set)));
  }

  @Test
  public void parameterWithTooManyCallersIsNotDecided()
  {
    AnalysisItemSet set = AuditTestProject.ruleSet(SQL);
    // the rule registers its default of 10 before reading; a value equal to the default is not kept
    set.getPreferenceStore().setDefault(SQL + ".maximumFan", 10);
    // A limit of 0 is below run's one caller, so the path through run's parameter is reported as
    // largeFan, not decided as an injection. The direct case on the seventh line is still
    // reported.
    set.getPreferenceStore().setValue(SQL + ".maximumFan", 0);
    assertEquals(Arrays.asList(SQL + ".injection@7", SQL + ".largeFan@15"),
      AuditTestProject.found(project.audit(project.project, set)));
  }

  @Test
  public void taintPassesThroughAConstructorAndReachesAServerSocketFactory() throws Exception
  {
    // Separate project, so its extra sources do not change the expected entries of the shared one.
    AuditTestProject other = new AuditTestProject("taintedsinks");
    other.write("src/javax/servlet/ServletRequest.java",
        "package javax.servlet;\n"
      + "public interface ServletRequest { String getParameter(String name); }\n");
    // Name keeps the tainted text and returns it from toString, so the concatenation on the fifth
    // line is tainted. The parsed port on the sixth line reaches createServerSocket, which the
    // resource rule treats as a sink.
    other.write("src/p/Server.java",
        "package p;\n"
      + "import javax.servlet.ServletRequest;\n"
      + "public class Server {\n"
      + "  void open(ServletRequest request, java.sql.Statement statement) throws Exception {\n"
      + "    statement.execute(\"select \" + new Name(request.getParameter(\"n\")));\n"
      + "    javax.net.ServerSocketFactory.getDefault().createServerSocket(Integer.parseInt(request.getParameter(\"port\")));\n"
      + "  }\n"
      + "}\n"
      + "class Name {\n"
      + "  final String text;\n"
      + "  Name(String text) { this.text = text; }\n"
      + "  public String toString() { return text; }\n"
      + "}\n");
    String resource = "com.lanrivia.assist.eclipse.audit.resourceInjection";
    // Both rules run in one audit, and each is expected to report only its own line.
    assertEquals(new java.util.HashSet<String>(Arrays.asList(SQL + ".injection@5", resource + ".injection@6")),
      new java.util.HashSet<String>(AuditTestProject.found(other.audit(other.project, AuditTestProject.ruleSet(SQL, resource)))));
  }
}
